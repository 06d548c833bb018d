// Stand-in for the analytics SDK's event hit builder (shrunk name e).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class e {
    public static final String CATEGORY = "category";
    public static final String ACTION = "action";
    public static final String VALUE = "value";

    private final Map<String, String> fields = new HashMap<>();

    /** Sets the category (setCategory). */
    public e d(String category) {
        fields.put(CATEGORY, category);
        return this;
    }

    /** Sets the action (setAction). */
    public e c(String action) {
        fields.put(ACTION, action);
        return this;
    }

    /** Sets the value (setValue). */
    public e e(long value) {
        fields.put(VALUE, Long.toString(value));
        return this;
    }

    /** Builds the hit (build). */
    public Map<String, String> a() {
        return new HashMap<>(fields);
    }
}
