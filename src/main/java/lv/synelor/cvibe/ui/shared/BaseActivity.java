/*
 * Base activity that forwards each lifecycle callback, activity result and back press to a list of
 * ActivityListener objects, and turns local broadcasts into calls to onHandlerResult. Listeners
 * are added in onRegisterListeners during onCreate, before any of them receives onCreate, so the
 * list is complete by the first callback. Subclasses call registerForHandlerResult with the
 * actions they want, after super.onCreate, because the receiver is built there; onDestroy
 * unregisters it.
 */
package lv.synelor.cvibe.ui.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;

import java.util.ArrayList;
import java.util.List;

import lv.synelor.cvibe.app.service.analytics.AnalyticsActivityListener;
import lv.synelor.cvibe.ui.util.listener.ActivityListener;

public class BaseActivity extends ActionBarActivity {
    private BroadcastReceiver mHandlerResultReceiver;
    /**
     * Set once any action is registered, so onDestroy only unregisters a receiver that
     * LocalBroadcastManager actually holds.
     */
    private boolean mRegistered;

    private List<ActivityListener> mListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listeners
        onRegisterListeners();

        // Created after listener registration; registerForHandlerResult hands this instance to
        // LocalBroadcastManager, so it must not be called before this point.
        mHandlerResultReceiver = new HandlerResultReceiver();
        for (ActivityListener listener : mListeners) {
            listener.onCreate(this, savedInstanceState);
        }
    }

    /**
     * The default registers analytics, so a subclass that overrides this and still wants analytics
     * must call super.
     */
    protected void onRegisterListeners() {
        registerListener(new AnalyticsActivityListener());
    }

    @Override
    public void onStart() {
        super.onStart();
        for (ActivityListener listener : mListeners) {
            listener.onStart(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (ActivityListener listener : mListeners) {
            listener.onResume(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        for (ActivityListener listener : mListeners) {
            listener.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    protected void onHandlerResult(Intent intent) {
        // empty
    }

    @Override
    public void onBackPressed() {
        // Every listener is notified; any of them may consume the back press
        boolean handled = false;
        for (ActivityListener listener : mListeners) {
            if (listener.onBackPressed(this)) {
                handled = true;
            }
        }

        // The default back behavior runs only when no listener returned true.
        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (ActivityListener listener : mListeners) {
            listener.onPause(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (ActivityListener listener : mListeners) {
            listener.onStop(this);
        }
    }


    @Override
    protected void onDestroy() {
        // Unregistering before listeners get onDestroy means no further handler results reach
        // onHandlerResult while they tear down.
        super.onDestroy();
        if (mRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandlerResultReceiver);
            mHandlerResultReceiver = null;
            mRegistered = false;
        }
        for (ActivityListener listener : mListeners) {
            listener.onDestroy(this);
        }
    }

    protected void registerListener(ActivityListener listener) {
        mListeners.add(listener);
    }

    /**
     * One receiver instance is registered once per action, each with its own single-action filter;
     * a call with no actions registers nothing and leaves mRegistered false.
     */
    protected void registerForHandlerResult(String... actions) {
        for (String action : actions) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mHandlerResultReceiver, new IntentFilter(action));
            mRegistered = true;
        }
    }

    /**
     * LocalBroadcastManager delivers on the main looper, so onHandlerResult runs on the main
     * thread and may touch views.
     */
    private class HandlerResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onHandlerResult(intent);
        }
    }

}
