/*
 * Creates one Analytics Tracker per Target on first request and caches it in a map. getTracker is
 * synchronized with the static initialize and getInstance guards, so concurrent first requests
 * cannot create two trackers for one target. The tracker's settings come from the app_tracker XML
 * resource.
 */
package cyritro.com.learnMusicInstrument;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * A process-wide singleton: initialize must run exactly once, and before any getInstance call.
 */
public final class AnalyticsTrackers
{
    /**
     * APP is the only target; a new constant needs a matching case in getTracker, or the default
     * branch throws.
     */
    public enum Target
    {
        APP,
    }

    private static AnalyticsTrackers instance;

    public static synchronized AnalyticsTrackers getInstance()
    {
        if (instance == null)
            throw new IllegalStateException("Call initialize() before getInstance()");
        return instance;
    }

    public static synchronized void initialize(Context context)
    {
        if (instance != null)
            throw new IllegalStateException("Extra call to initialize analytics trackers");

        instance = new AnalyticsTrackers(context);
    }

    /**
     * Filled lazily by getTracker and only read or written inside its synchronized body.
     */
    private final Map<Target, Tracker> trackers =
            new HashMap<>();
    private final Context appContext;

    private AnalyticsTrackers(Context c)
    {
        // Only the application context is kept, not the context the caller passed in.
        appContext = c.getApplicationContext();
    }

    public synchronized Tracker getTracker(Target target)
    {
        // Runs the switch only on a target's first request; later calls return the cached tracker.
        if (!trackers.containsKey(target))
        {
            switch (target)
            {
                case APP:
                {
                    GoogleAnalytics analytics = GoogleAnalytics.getInstance(appContext);
                    Tracker tracker = analytics.newTracker(R.xml.app_tracker);
                    trackers.put(target, tracker);
                    break;
                }
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
        }
        return trackers.get(target);
    }
}
