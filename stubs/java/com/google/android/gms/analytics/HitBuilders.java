/*
 * Stand-in for the Google Analytics hit builders (see GoogleAnalytics): each builder collects the
 * hit's fields into the map that Tracker.send takes.
 */
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

/**
 * Each builder fills a sorted map of hit fields that build copies; its keys lack the "&" prefix
 * the real library gives parameter names, as in "&t" and "&cd1".
 */
public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {
        protected final Map<String, String> fields = new TreeMap<>();

        @SuppressWarnings("unchecked")
        public T setCustomDimension(int index, String dimension) {
            fields.put("cd" + index, dimension);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setCustomMetric(int index, float metric) {
            fields.put("cm" + index, String.valueOf(metric));
            return (T) this;
        }

        public Map<String, String> build() {
            return new TreeMap<>(fields);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            fields.put("t", "event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            fields.put("ev", String.valueOf(value));
            return this;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            fields.put("t", "screenview");
        }
    }
}
