/*
 * Base for fragments that show one of three panes held in a ViewAnimator: progress, content, or an
 * error with a retry button. Subclasses supply their content through createView, which
 * onCreateView places in the content container, and switch panes with setState or showError. The
 * current state and error text survive recreation through the saved bundle and are reapplied in
 * onViewCreated. A setState made before the view exists is therefore only recorded and shown
 * later.
 */
package lv.synelor.cvibe.ui.shared;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import lv.synelor.cvibe.R;

public abstract class CommonLoadFragment extends BaseFragment implements View.OnClickListener {
    private static final String KEY_STATE = "common.load.state";
    private static final String KEY_ERROR = "common.load.password";
    /**
     * Each state value is used directly as the ViewAnimator child index, so the layout's children
     * must be ordered progress, content, error.
     */
    protected static final int STATE_LOADING = 0;
    protected static final int STATE_CONTENT = 1;
    protected static final int STATE_ERROR = 2;
    private ViewGroup mContentContainerView;
    private int mState = STATE_LOADING;
    private ViewAnimator mAnimatorView;
    private View mProgressView;
    private TextView mErrorView;
    private ImageView mRetryView;
    private String mError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mState = savedInstanceState.getInt(KEY_STATE);
            mError = savedInstanceState.getString(KEY_ERROR);
        }
    }

    /**
     * Final so every subclass keeps the three-pane wrapper; the subclass's own view is added into
     * the content container.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mAnimatorView = (ViewAnimator) inflater.inflate(R.layout.fragment_common_load, container, false);
        mProgressView = mAnimatorView.findViewById(R.id.progress);
        mContentContainerView = (ViewGroup) mAnimatorView.findViewById(R.id.content_container);
        mContentContainerView.addView(createView(inflater, container, savedInstanceState));
        mErrorView = (TextView) mAnimatorView.findViewById(R.id.error);
        mRetryView = (ImageView) mAnimatorView.findViewById(R.id.retry);
        return mAnimatorView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mErrorView.setText(mError);
        mRetryView.setOnClickListener(this);
        mRetryView.setColorFilter(getResources().getColor(R.color.color_accent), PorterDuff.Mode.SRC_IN);
        updateUiState();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retry:
                onRetryClicked();
                break;
        }
    }

    public abstract View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public void onRetryClicked() {
    }

    protected void setState(int state) {
        mState = state;
        updateUiState();
    }

    private void updateUiState() {
        // Skipped until the view exists, and skipped when that child is already displayed to avoid
        // a redundant switch.
        if (mAnimatorView != null && mAnimatorView.getDisplayedChild() != mState) {
            mAnimatorView.setDisplayedChild(mState);
        }
    }

    protected void showError(int error) {
        // Needs the view to have been created, since the text is resolved through mErrorView's
        // context; the resolved string is kept in mError so it is saved and restored along with
        // the state.
        mError = mErrorView.getContext().getString(error);
        mErrorView.setText(mError);
        setState(STATE_ERROR);
    }

    protected void setActionBarProgressVisibility(boolean visible) {
        getActivity().setProgressBarIndeterminateVisibility(visible);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_STATE, mState);
        outState.putString(KEY_ERROR, mError);
    }
}
