/*
 * Supplies empty bodies for every ActivityListener lifecycle callback, so a listener registered
 * with an activity can override just the callbacks it cares about.
 */
package lv.synelor.cvibe.ui.util.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * ActivityListener that does nothing and handles no back press; subclasses override what they
 * need.
 */
public class SimpleActivityListener implements ActivityListener {

    @Override
    public void onCreate(Activity pActivity, Bundle pSavedInstanceState) {
    }

    @Override
    public void onStart(Activity pActivity) {
    }

    @Override
    public void onResume(Activity pActivity) {
    }

    @Override
    public void onActivityResult(Activity pActivity, int pRequestCode, int pResultCode, Intent pData) {
    }

    @Override
    public boolean onBackPressed(Activity pActivity) {
        // Reporting false means a listener that does not override this never claims the back
        // press, leaving it to whatever handling follows the listeners.
        return false;
    }

    @Override
    public void onPause(Activity pActivity) {
    }

    @Override
    public void onStop(Activity pActivity) {
    }

    @Override
    public void onDestroy(Activity pActivity) {
    }
}
