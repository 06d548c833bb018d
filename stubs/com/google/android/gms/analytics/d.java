// Stand-in for the analytics SDK's GoogleAnalytics (shrunk name d): the process-wide instance
// that makes trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public final class d {
    private static d instance;

    private d() {
    }

    /** The shared instance (GoogleAnalytics.getInstance). */
    public static synchronized d k(Context context) {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }

    /** A new tracker configured by the given xml resource (newTracker). */
    public j n(int xmlResId) {
        return new j();
    }
}
