/*
 * Forwards activity lifecycle callbacks to whichever AnalyticsAdapter the App registered, so each
 * activity is tracked without code of its own. The superclass handler runs first in each method,
 * and the adapter is looked up on every call, so it must be registered before the first activity
 * is created, as App.onCreate does.
 */
package lv.synelor.cvibe.app.service.analytics;

import android.app.Activity;
import android.os.Bundle;

import lv.synelor.cvibe.app.App;
import lv.synelor.cvibe.ui.util.listener.SimpleActivityListener;

public class AnalyticsActivityListener extends SimpleActivityListener {

    @Override
    public void onCreate(Activity pActivity, Bundle pSavedInstanceState) {
        super.onCreate(pActivity, pSavedInstanceState);
        App.from(pActivity).getService(AnalyticsAdapter.class).onActivityCreate(pActivity);
    }

    @Override
    public void onResume(Activity pActivity) {
        super.onResume(pActivity);
        App.from(pActivity).getService(AnalyticsAdapter.class).onActivityResume(pActivity);
    }

    @Override
    public void onPause(Activity pActivity) {
        super.onPause(pActivity);
        App.from(pActivity).getService(AnalyticsAdapter.class).onActivityPause(pActivity);
    }

    @Override
    public void onDestroy(Activity pActivity) {
        super.onDestroy(pActivity);
        App.from(pActivity).getService(AnalyticsAdapter.class).onActivityDestroy(pActivity);
    }

}
