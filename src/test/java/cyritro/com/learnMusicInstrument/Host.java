package cyritro.com.learnMusicInstrument;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.PlayStoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's Robolectric tests: the host's part that a phone does (an ANDROID_ID, media
 * info for the sounds, the Play Store), the launcher's start, and the reset of the app's
 * process-wide statics, which Robolectric keeps from one test to the next.
 */
public abstract class Host {
    /**
     * A fixed value, written under Settings.Secure.ANDROID_ID before each test, so every test
     * reads the same id.
     */
    static final String ANDROID_ID = "3f2a9c1be4d07a65";
    /**
     * The resolve info and the bind answer below are both keyed on this intent, so its action and
     * package must match what is sent exactly.
     */
    static final Intent BILLING = new Intent("com.android.vending.billing.InAppBillingService.BIND")
            .setPackage("com.android.vending");

    @Before
    public void prepareDevice() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // Robolectric's MediaPlayer rejects a source that has no media info. Here every source
        // gets a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void resetProcess() throws Exception {
        setStatic(AnalyticsTrackers.class, "instance", null);
        setStatic(cyritro.com.learnMusicInstrument.settings.ReflectiveFieldProvider.class, "instance", null);
        setStatic(sound.DeviceIdHelper.class, "deviceId", null);
        // This field is restored to 4000 rather than cleared, so a test that changes it does not
        // pass the change on to the next test.
        setStatic(app.billing.PlayActivity.class, "adDelayMs", 4000);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // The fields are not public. A misspelt name throws NoSuchFieldException, which fails the
        // test in @After.
        field.setAccessible(true);
        // The receiver is null because the field is static.
        field.set(null, value);
    }

    /** The Play Store stand-in, installed as the device's billing service. */
    static PlayStoreStandIn installPlayStore() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        // Without this entry, resolving BILLING finds no service. Binding is answered separately
        // below.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(BILLING, info);
        PlayStoreStandIn store = new PlayStoreStandIn();
        // A bindService with BILLING then connects to this store under this component name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BILLING,
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), store);
        return store;
    }

    /** Starts the app as the launcher does: the manifest's launcher activity, created and resumed. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // This is null if the manifest declares no launcher activity, and the next line then
        // throws.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible in that order.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper until the condition holds, as the billing helper answers from a thread. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // This tries at most 500 passes with a 10 ms sleep each, about 5 s. It gives up without
        // failing, so the caller's assertions decide.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the other thread time to post its answer to the main looper.
            Thread.sleep(10);
        }
        // This runs whatever the last answer posted after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
