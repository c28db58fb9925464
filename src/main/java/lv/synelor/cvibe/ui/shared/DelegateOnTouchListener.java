/*
 * Touch listener that forwards each event it receives to another view, placed at that view's
 * center, and reports whether that view consumed it.
 */
package lv.synelor.cvibe.ui.shared;

import android.view.MotionEvent;
import android.view.View;

public class DelegateOnTouchListener implements View.OnTouchListener {
    private View mDelegateView;

    public DelegateOnTouchListener(View delegateView) {
        mDelegateView = delegateView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Replay the event at the center of the delegate view
        MotionEvent devent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(),
                mDelegateView.getMeasuredWidth() / 2, mDelegateView.getMeasuredHeight() / 2,
                event.getMetaState());

        // The view passed to onTouch is ignored; only the delegate's handling decides the result.
        return mDelegateView.onTouchEvent(devent);
    }
}
