/*
 * Drives the app's launcher screen under Robolectric. Each test installs the billing service,
 * starts the manifest's launcher activity, clicks its buttons, and then checks the views, dialogs,
 * started intents, stored preferences and analytics hits that result. The open and confirm helpers
 * click first and then drain the main looper, so whatever the click queued has run before the
 * latest dialog or a preference is read. The base class prepares the device before each test and
 * clears the app's statics after it.
 */
package cyritro.com.learnMusicInstrument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends Host {

    /**
     * The billing service is installed before launch so that it can be resolved while the launcher
     * activity is set up; launch() returns with the activity already resumed.
     */
    private static Activity start() throws Exception {
        installPlayStore();
        return launch().get();
    }

    /**
     * Idling runs what the click queued before the latest dialog is fetched. The cast assumes the
     * button opens an AlertDialog; a button that opens none would give null or an earlier dialog.
     */
    private static AlertDialog open(Activity activity, int button) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Preference values read after this call come from the positive button's listener, and the
     * idle lets anything that listener posted finish first.
     */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOpensWithItsViewsWordsAndBanner() throws Exception {
        Activity activity = start();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content frame's first child is the inflated screen layout, which must hold exactly
        // eight direct children.
        assertEquals(8, ((ViewGroup) content.getChildAt(0)).getChildCount());
        // ids and words are parallel arrays: entry i pairs a view with the string it must show, so
        // both need the same order and length (seven).
        int[] ids = {R.id.playToFindButton, R.id.preferencesButtonQuestion, R.id.preferencesButtonAnswer,
                R.id.shareButton, R.id.preferencesButton, R.id.buyAdFreeButton, R.id.privacyPolicy};
        int[] words = {R.string.playButton, R.string.questionTypeButton, R.string.answerTypeButton,
                R.string.shareButton, R.string.helpButton, R.string.buyAdFreeButton, R.string.privacyPolicy};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(activity.getString(words[i]), ((TextView) activity.findViewById(ids[i])).getText().toString());
        }
        assertTrue(activity.findViewById(R.id.buyAdFreeButton) instanceof ActionProcessButton);
        AdView banner = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", banner.getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A second screen built directly with adfree set to true must hide the banner as GONE,
        // which shows the flag is read when the screen is created.
        Intent adFree = new Intent(activity, MainActivity.class).putExtra("adfree", true);
        Activity free = Robolectric.buildActivity(MainActivity.class, adFree).setup().get();
        assertEquals(View.GONE, free.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void typeDialogsOfferTheTypesAndStoreTheChoice() throws Exception {
        Activity activity = start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Stored values sit one above their list positions: "2" must preselect position 1,
        // clicking position 0 stores "1", and position 2 later stores "3".
        prefs.edit().putString("pref_question_type", "2").commit();

        AlertDialog question = open(activity, R.id.preferencesButtonQuestion);
        ListView list = question.getListView();
        String[] entries = activity.getResources().getStringArray(R.array.pref_question_type_entries);
        assertEquals(entries.length, list.getCount());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], list.getItemAtPosition(i).toString());
        }
        assertEquals(activity.getString(R.string.pref_question_type_title),
                shadowOf(question).getTitle().toString());
        assertEquals(1, list.getCheckedItemPosition());
        list.performItemClick(list, 0, 0);
        confirm(question);
        assertEquals("1", prefs.getString("pref_question_type", null));

        AlertDialog answer = open(activity, R.id.preferencesButtonAnswer);
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.pref_answer_type_entries)),
                Arrays.asList(shadowOf(answer).getItems()));
        answer.getListView().performItemClick(answer.getListView(), 2, 2);
        confirm(answer);
        assertEquals("3", prefs.getString("pref_answer_type", null));

        // Reopening shows the stored "3" checked at position 2. With that row unchecked and "2"
        // written meanwhile, confirming keeps "2", so a confirm with no row checked leaves the
        // stored value unchanged.
        answer = open(activity, R.id.preferencesButtonAnswer);
        assertEquals(2, answer.getListView().getCheckedItemPosition());
        answer.getListView().setItemChecked(2, false);
        prefs.edit().putString("pref_answer_type", "2").commit();
        confirm(answer);
        assertEquals("2", prefs.getString("pref_answer_type", null));
    }

    @Test
    public void shareOffersTheAppWithScreenshotAndLogsIt() throws Exception {
        Activity activity = start();
        activity.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_title), share.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(activity.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri screenshot = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The screenshot is attached as a file URI, and the file behind it must be non-empty.
        assertTrue(new File(screenshot.getPath()).length() > 0);

        // The first hit the tracker recorded is the share event, logged under the category
        // "PlayActivity" although it comes from this screen.
        Map<String, String> hit = AnalyticsApplication.getInstance().getTracker().hits.get(0);
        assertEquals("PlayActivity", hit.get(EventBuilder.CATEGORY));
        assertEquals("share", hit.get(EventBuilder.ACTION));
    }

    @Test
    public void helpOpensPreferencesAndPlayOpensTheGame() throws Exception {
        Activity activity = start();
        activity.findViewById(R.id.preferencesButton).performClick();
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.playToFindButton).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        // Because the default here is true, hasExtra together with this check proves adfree is set
        // explicitly to false rather than just missing.
        assertTrue(play.hasExtra("adfree"));
        assertFalse(play.getBooleanExtra("adfree", true));
    }

    @Test
    public void ringerOffIsWarnedAtStart() throws Exception {
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // The ringer is silenced before start() because the warning must come from starting alone,
        // with no click.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        start();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ringerIsOff),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
