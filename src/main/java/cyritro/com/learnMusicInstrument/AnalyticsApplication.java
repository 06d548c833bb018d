/*
 * An Application that stores itself in a static field during onCreate and sends Analytics event
 * hits through the APP tracker of AnalyticsTrackers. onCreate sets up AnalyticsTrackers before any
 * tracker is requested, so the event helpers work only after the application has been created.
 */
package cyritro.com.learnMusicInstrument;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    /**
     * Set only in onCreate; getInstance returns null until then.
     */
    private static AnalyticsApplication instance = null;

    public synchronized static AnalyticsApplication getInstance() {
        return instance;
    }

    public synchronized Tracker getTracker() {
        AnalyticsTrackers analyticsTrackers = AnalyticsTrackers.getInstance();
        Tracker t = analyticsTrackers.getTracker(AnalyticsTrackers.Target.APP);
        t.a0(true);
        return t;
    }

    /**
     * Always sends an event value of 1, unlike sendEventWithValue, and logs the action at info
     * level first.
     */
    public void sendEvent(String category, String action) {
        Tracker tracker = getTracker();
        Log.i("AnalyticsApplication", "Send Analytics event : " + action);
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(category);
        eventBuilder.setAction(action);
        eventBuilder.setValue(1);
        tracker.send(eventBuilder.build());

    }

    //send event with value
    public void sendEventWithValue(String category, String action, int value) {
        Tracker tracker = getTracker();
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(category);
        eventBuilder.setAction(action);
        eventBuilder.setValue(value);
        tracker.send(eventBuilder.build());

    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // This must run before any getTracker call, since AnalyticsTrackers.getInstance throws until
        // it has.
        // initialize throws on a second call, so it belongs only here.
        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers analyticsTrackers = AnalyticsTrackers.getInstance();
        // Requesting the APP tracker here creates and caches it, so later getTracker calls reuse
        // the same Tracker.
        analyticsTrackers.getTracker(AnalyticsTrackers.Target.APP);
    }
}
