package cyritro.com.learnMusicInstrument;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.e;
import com.google.android.gms.analytics.j;

/**
 * getInstance returns null until onCreate has run.
 */
public class AnalyticsApplication extends Application {
    private static AnalyticsApplication instance = null;

    public synchronized static AnalyticsApplication getInstance() {
        return instance;
    }

    public synchronized j getTracker() {
        AnalyticsTrackers analyticsTrackers = AnalyticsTrackers.getInstance2();
        j t = analyticsTrackers.getTracker(AnalyticsTrackers.Target.APP);
        // a0(true) is applied on every fetch, so each caller gets the tracker in the same state.
        t.a0(true);
        return t;
    }

    public void sendEvent(String category, String action) {
        j tracker = getTracker();
        Log.i("AnalyticsApplication", "Send Analytics event : " + action);
        e eventBuilder = new e();
        eventBuilder.d(category);
        eventBuilder.c(action);
        // Plain events always carry value 1; sendEventWithValue passes its own value.
        eventBuilder.e(1);
        tracker.d0(eventBuilder.a());

    }

    //send event with value
    public void sendEventWithValue(String category, String action, int value) {
        j tracker = getTracker();
        e eventBuilder = new e();
        eventBuilder.d(category);
        eventBuilder.c(action);
        eventBuilder.e(value);
        tracker.d0(eventBuilder.a());

    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // This must run before any getTracker call, since getInstance2 throws until it has.
        // initialize2 throws on a second call, so it belongs only here.
        AnalyticsTrackers.initialize2(this);
        AnalyticsTrackers analyticsTrackers = AnalyticsTrackers.getInstance2();
        analyticsTrackers.getTracker(AnalyticsTrackers.Target.APP);
    }
}
