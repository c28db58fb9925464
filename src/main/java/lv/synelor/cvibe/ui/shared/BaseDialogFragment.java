/*
 * Dialog fragment base that routes local broadcasts for chosen actions to onLocalIntent and lets
 * subclasses find a listener among their parents through Fragments.getParentListener.
 */
package lv.synelor.cvibe.ui.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;

import lv.synelor.cvibe.ui.util.Fragments;

public class BaseDialogFragment extends DialogFragment {
    /**
     * Built at construction, so registerForBroadcasts works whenever an activity is attached,
     * since it reads getActivity().
     */
    private BroadcastReceiver mLocalIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLocalIntent(intent);
        }
    };
    private boolean mRegistered;

    protected void registerForBroadcasts(String... actions) {
        for (String action : actions) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLocalIntentReceiver, new IntentFilter(action));
            mRegistered = true;
        }
    }

    protected void onLocalIntent(Intent serviceIntent) {
        // empty
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only unregister when registerForBroadcasts added at least one action.
        if (mRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLocalIntentReceiver);
            mRegistered = false;
        }
    }

    public <L> L getParentListener(Class<L> listenerClass) {
        return Fragments.getParentListener(this, listenerClass);
    }
}
