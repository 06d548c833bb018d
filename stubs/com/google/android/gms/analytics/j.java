// Stand-in for the analytics SDK's Tracker (shrunk name j): logs each hit and keeps it in hits.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class j {
    /** Every hit sent through d0, oldest first. */
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<>());
    public volatile boolean exceptionReporting;

    j() {
    }

    /** Switches exception reporting on or off (enableExceptionReporting). */
    public void a0(boolean enabled) {
        exceptionReporting = enabled;
    }

    /** Sends a hit (send). */
    public void d0(Map<String, String> hit) {
        Log.i("Analytics", "hit category=" + hit.get(e.CATEGORY) + " action=" + hit.get(e.ACTION)
                + " value=" + hit.get(e.VALUE));
        hits.add(new HashMap<>(hit));
    }
}
