// Stand-in for Google Analytics' HitBuilders: builders that fill a hit's parameter map, using the
// Measurement Protocol's "&" parameter names (&t hit type, &ec/&ea/&el/&ev event, &cs/&cm/... campaign).
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    private static final String[][] CAMPAIGN_PARAMS = {
            {"utm_source", "&cs"}, {"utm_medium", "&cm"}, {"utm_campaign", "&cn"},
            {"utm_term", "&ck"}, {"utm_content", "&cc"}};

    protected static class HitBuilder<T extends HitBuilder<T>> {

        private final Map<String, String> mParams = new HashMap<String, String>();

        @SuppressWarnings("unchecked")
        public T set(String name, String value) {
            if (value != null) {
                mParams.put(name, value);
            }
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setAll(Map<String, String> params) {
            if (params != null) {
                mParams.putAll(params);
            }
            return (T) this;
        }

        /**
         * Copies the utm_* query parameters of the url into the campaign fields.
         */
        @SuppressWarnings("unchecked")
        public T setCampaignParamsFromUrl(String url) {
            Uri uri = Uri.parse(url);
            for (String[] param : CAMPAIGN_PARAMS) {
                set(param[1], uri.getQueryParameter(param[0]));
            }
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mParams);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }
}
