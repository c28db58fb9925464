/*
 * Contract for an analytics backend: logging named events and reacting to activity lifecycle
 * steps.
 */
package lv.synelor.cvibe.app.service.analytics;

import android.app.Activity;

public interface AnalyticsAdapter {

    void logEvent(AnalyticsEvent pEvent);
    void onActivityCreate(Activity pActivity);
    void onActivityDestroy(Activity pActivity);
    void onActivityResume(Activity pActivity);
    void onActivityPause(Activity pActivity);

}
