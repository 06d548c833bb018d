// Stand-in for the analytics SDK's Tracker: logs each hit and keeps it in hits.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    /** Every hit sent, oldest first. */
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<>());
    public volatile boolean exceptionReporting;

    Tracker() {
    }

    /** A switch the app turns on for each tracker it fetches; its calls don't show which, so it
     *  keeps its shrunk name (taken here as exception reporting). */
    public void a0(boolean enabled) {
        exceptionReporting = enabled;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", "hit category=" + hit.get(HitBuilders.EventBuilder.CATEGORY)
                + " action=" + hit.get(HitBuilders.EventBuilder.ACTION)
                + " value=" + hit.get(HitBuilders.EventBuilder.VALUE));
        hits.add(new HashMap<>(hit));
    }
}
