// Stand-in for the analytics SDK's GoogleAnalytics: the process-wide instance that makes trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A new tracker configured by the given xml resource. */
    public Tracker newTracker(int xmlResId) {
        // The xml resource is ignored.
        return new Tracker();
    }
}
