// Stand-in for the analytics SDK's hit builders: the event hit builder.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {
    public static final class EventBuilder {
        /**
         * Plain keys here, while the SDK's built map uses its own parameter keys.
         */
        public static final String CATEGORY = "category";
        public static final String ACTION = "action";
        public static final String VALUE = "value";

        private final Map<String, String> fields = new HashMap<>();

        public EventBuilder setCategory(String category) {
            fields.put(CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put(ACTION, action);
            return this;
        }

        public EventBuilder setValue(long value) {
            fields.put(VALUE, Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }
}
