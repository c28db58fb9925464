package lv.synelor.cvibe.ui.util.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Lifecycle callbacks that BaseActivity forwards to each registered listener.
 */
public interface ActivityListener {

    void onCreate(Activity pActivity, Bundle pSavedInstanceState);

    void onStart(Activity pActivity);

    void onResume(Activity pActivity);

    void onActivityResult(Activity pActivity, int pRequestCode, int pResultCode, Intent pData);

    /**
     * Returns true when the listener handled the back press.
     */
    boolean onBackPressed(Activity pActivity);

    void onPause(Activity pActivity);

    void onStop(Activity pActivity);

    void onDestroy(Activity pActivity);
}
