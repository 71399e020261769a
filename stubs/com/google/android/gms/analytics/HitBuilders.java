// Stands in for com.google.android.gms.analytics.HitBuilders (play-services-analytics, whose
// implementation is not served): builds an event hit's parameters.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        /**
         * Plain keys here, while the library's builder uses "&ec", "&ea" and "&el" and sets "&t"
         * to event.
         */
        private final Map<String, String> mParams = new LinkedHashMap<>();

        public EventBuilder setCategory(String category) {
            mParams.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mParams.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mParams.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(mParams);
        }
    }
}
