/*
 * Robolectric tests on the application context for PlayerManager's draws, DeviceIdHelper's kept
 * id, RelativeSquareLayout's square measuring and CommonUtils' hashing and string helpers.
 */
package sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cyritro.com.learnMusicInstrument.Host;
import cyritro.com.learnMusicInstrument.R;
import cyritro.com.learnMusicInstrument.settings.ReflectiveFieldProvider;
import cyritro.com.learngenericmodule.widget.RelativeSquareLayout;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends Host {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void playerDrawsEveryKeyOnceThenRefills() {
        PlayerManager game = ReflectiveFieldProvider.getInstance(ctx);
        Set<String> drawn = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            // Clearing at i = 0 and i = 6 splits the 12 draws into two runs of six. Within a run
            // each current id must be new, so a repeat makes the add below return false.
            if (i % 6 == 0) {
                drawn.clear();
            }
            game.prepare(4);
            SoundItem current = game.getCurrentItem();
            assertTrue(drawn.add(current.getId()));
            List<SoundItem> related = game.getResults();
            // A set of the results must still hold four, so prepare(4) gives four distinct items,
            // one of them the current item.
            assertEquals(4, new HashSet<>(related).size());
            assertTrue(related.contains(current));
        }
    }

    /**
     * Both fields point at the same raw sound. The test below expects sound_piano to be skipped,
     * leaving piano_01 as the one item.
     */
    public static class Fields {
        public static final int sound_piano = R.raw.sound_piano_01;
        public static final int sound_piano_01 = R.raw.sound_piano_01;
    }

    @Test
    public void playerSkipsASoundFieldWithoutNameAndNumber() {
        // The field list comes from Fields, and shouldCheckResources and isEnabled are fixed, so
        // only these two fields are considered.
        PlayerManager game = new PlayerManager(ctx) {
            @Override public boolean shouldCheckResources() { return false; }
            @Override public Field[] getSoundFields() { return Fields.class.getFields(); }
            @Override public boolean isEnabled() { return true; }
        };
        game.prepare(4);
        assertEquals("piano_01", game.getCurrentItem().getId());
        assertEquals(1, game.getResults().size());
    }

    @Test
    public void deviceIdIsKept() throws Exception {
        String id = DeviceIdHelper.getDeviceId2(ctx);
        assertEquals(40, id.length());
        assertEquals(id, DeviceIdHelper.getDeviceId2(ctx));
        assertEquals(id, ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).getString("DEVICE_ID", null));
        // Clearing the static cache by reflection and changing ANDROID_ID makes the next call work
        // again without the in-memory value, yet the id must not change.
        Field cached = DeviceIdHelper.class.getDeclaredField("deviceId");
        cached.setAccessible(true);
        cached.set(null, null);
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertEquals(id, DeviceIdHelper.getDeviceId2(ctx));
    }

    @Test
    public void squareLayoutMeasuresSquare() {
        RelativeSquareLayout layout = new RelativeSquareLayout(ctx, null);
        // Each row holds width mode, width size, height mode, height size and the expected side.
        // The side is the smaller size, e.g. at most 300 wide and exactly 200 high gives 200 by
        // 200.
        int[][] specs = {
                {MeasureSpec.AT_MOST, 300, MeasureSpec.EXACTLY, 200, 200},
                {MeasureSpec.EXACTLY, 120, MeasureSpec.AT_MOST, 500, 120},
                {MeasureSpec.AT_MOST, 300, MeasureSpec.AT_MOST, 250, 250}};
        for (int[] s : specs) {
            // makeMeasureSpec takes size first and mode second, hence s[1] before s[0].
            layout.measure(MeasureSpec.makeMeasureSpec(s[1], s[0]), MeasureSpec.makeMeasureSpec(s[3], s[2]));
            assertEquals(s[4], layout.getMeasuredWidth());
            assertEquals(s[4], layout.getMeasuredHeight());
        }
    }

    @Test
    public void commonUtils() {
        // These are the well-known MD5 digests of "abc" and of the empty string, in lower-case
        // hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtils.md5Hex("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", CommonUtils.md5Hex(""));
        // The parts are joined with no separator, and an empty part adds nothing.
        assertEquals("abc", CommonUtils.concat(new String[] {"a", "", "bc"}));
        assertEquals(ctx.getString(R.string.app_name), CommonUtils.getStringByName(ctx, "app_name", true));
        assertThrows(Resources.NotFoundException.class, () -> CommonUtils.getStringByName(ctx, "no_such_string", false));
    }
}
