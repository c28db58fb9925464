/*
 * Gives every AnalyticsAdapter callback an empty body, so a subclass for one analytics backend
 * overrides only the event and activity-lifecycle calls it reports and does nothing for the rest.
 */
package lv.synelor.cvibe.app.service.analytics;

import android.app.Activity;

/**
 * AnalyticsAdapter that ignores every call; subclasses override what their backend tracks.
 */
public class SimpleAnalyticsAdapter implements AnalyticsAdapter {

    @Override
    public void logEvent(AnalyticsEvent pEvent) {
    }

    @Override
    public void onActivityCreate(Activity pActivity) {
    }

    @Override
    public void onActivityDestroy(Activity pActivity) {
    }

    @Override
    public void onActivityResume(Activity pActivity) {
    }

    @Override
    public void onActivityPause(Activity pActivity) {
    }
}
