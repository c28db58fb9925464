/*
 * Holds an event name and optional string parameters, made directly or by Builder.
 */
package lv.synelor.cvibe.app.service.analytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent {

    private String mEventName;
    /**
     * Stays null when no parameters are given; FlurryAnalyticsAdapter checks for null to choose
     * which logEvent call to make.
     */
    private Map<String, String> mEventParams;

    public AnalyticsEvent(String pEventName) {
        mEventName = pEventName;
    }

    public AnalyticsEvent(String pEventName, Map<String, String> pEventParams) {
        mEventName = pEventName;
        mEventParams = pEventParams;
    }

    public String getEventName() {
        return mEventName;
    }

    public Map<String, String> getEventParams() {
        return mEventParams;
    }

    public static final class Builder {

        private String mEventName;
        private Map<String, String> mEventParams;

        public Builder(String pEventName) {
            mEventName = pEventName;
        }

        public Builder addParam(String pName, String pValue) {
            // The map is created on the first addParam, so a builder with no params builds an
            // event with a null map; a repeated name overwrites the earlier value.
            getParamsSafe().put(pName, pValue);
            return this;
        }

        private Map<String, String> getParamsSafe() {
            if (mEventParams == null){
                mEventParams = new HashMap<>();
            }
            return mEventParams;
        }

        public AnalyticsEvent build() {
            // Passes the builder's own map, so addParam calls after build also change events
            // already built.
            return new AnalyticsEvent(mEventName, mEventParams);
        }

        public String getEventName() {
            return mEventName;
        }

        public Map<String, String> getEventParams() {
            return mEventParams;
        }
    }
}
