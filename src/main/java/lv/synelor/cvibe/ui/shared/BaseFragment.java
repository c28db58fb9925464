/*
 * Fragment base that routes local broadcasts for the actions passed to registerForBroadcasts into
 * onHandlerResult, and looks up a parent listener through Fragments.getParentListener. The
 * receiver is built in onCreate, so registration has to follow super.onCreate; onDestroy removes
 * it again.
 */
package lv.synelor.cvibe.ui.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import lv.synelor.cvibe.ui.util.Fragments;

public class BaseFragment extends Fragment {
    private BroadcastReceiver mHandlerResultReceiver;
    private boolean mRegistered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandlerResultReceiver = new HandlerResultReceiver();
    }

    /**
     * Each action gets its own filter on the same receiver; mRegistered becomes true only if at
     * least one action was given.
     */
    protected void registerForBroadcasts(String... actions) {
        for (String action : actions) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mHandlerResultReceiver, new IntentFilter(action));
            mRegistered = true;
        }
    }

    protected void onHandlerResult(Intent intent) {
        // empty
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mHandlerResultReceiver);
            mRegistered = false;
        }
    }

    public <L> L getParentListener(Class<L> listenerClass) {
        return Fragments.getParentListener(this, listenerClass);
    }

    /**
     * An inner class, so each broadcast reaches the overridden onHandlerResult of the concrete
     * fragment.
     */
    private class HandlerResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onHandlerResult(intent);
        }
    }
}
