/*
 * Shows suggested videos for one video in a RecyclerView. The list is fetched through a background
 * handler request and kept across recreation in saved state. The request is sent from onCreate
 * when no saved list exists, and the result arrives as a broadcast handled in onHandlerResult. The
 * adapter is built only when both the RecyclerView and the list exist, so whichever comes last,
 * onViewCreated or a successful result, creates it. Clicks on a suggestion other than the current
 * video go to a parent listener, and the layout direction can be switched between horizontal and
 * vertical at any time.
 */
package lv.synelor.cvibe.ui.video.suggestions;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import lv.synelor.cvibe.R;
import lv.synelor.cvibe.model.Video;
import lv.synelor.cvibe.service.HandlerService;
import lv.synelor.cvibe.service.ListSuggestionsHandler;
import lv.synelor.cvibe.ui.shared.CommonLoadFragment;

public class SuggestionsFragment extends CommonLoadFragment implements SuggestionsAdapter.OnSuggestionClickListener {

    private static final String KEY_VIDEO = "video";

    private static final String KEY_SUGGESTIONS = "suggestions";

    private static final String KEY_SCROLL_MODE = "scroll_mode";

    /**
     * These constants equal LinearLayoutManager orientations, so the stored mode is passed
     * straight to its constructor.
     */
    public static final int SCROLL_MODE_HORIZONTAL = LinearLayoutManager.HORIZONTAL;

    public static final int SCROLL_MODE_VERTICAL = LinearLayoutManager.VERTICAL;

    /**
     * Defaults to horizontal; it is restored from saved state and reapplied whenever the view is
     * created.
     */
    private int mScrollMode = LinearLayoutManager.HORIZONTAL;

    private Video mVideo;

    private ArrayList<Video> mSuggestions;

    private SuggestionsAdapter mSuggestionsAdapter;

    private RecyclerView mSuggestionsView;

    public interface SuggestionsFragmentListener {

        void onSuggestionSelected(Video suggestion);
    }

    public static SuggestionsFragment newInstance(Video video) {

        SuggestionsFragment fragment = new SuggestionsFragment();

        Bundle bundle = new Bundle();

        bundle.putParcelable(KEY_VIDEO, video);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registration happens before the request is sent so that the success or failure broadcast
        // is received.
        registerForBroadcasts(
                ListSuggestionsHandler.RESULT_ACTION_SUCCESS,
                ListSuggestionsHandler.RESULT_ACTION_FAILED);

        mVideo = getArgumentVideo();

        // Saved values override the argument video and the default scroll mode, and a saved
        // suggestion list also prevents a new request.
        if (savedInstanceState != null) {
            mSuggestions = savedInstanceState.getParcelableArrayList(KEY_SUGGESTIONS);

            mVideo = savedInstanceState.getParcelable(KEY_VIDEO);

            mScrollMode = savedInstanceState.getInt(KEY_SCROLL_MODE);
        }

        if (mSuggestions == null) {
            sendSuggestionsRequest();
        }
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_suggestions, container, false);

        mSuggestionsView = (RecyclerView) view.findViewById(R.id.suggestions);

        mSuggestionsView.setItemAnimator(new DefaultItemAnimator());

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        updateScrollMode();
        updateSuggestionsAdapter();
    }

    @Override
    public boolean onSuggestionClicked(Video video) {

        // Clicking the video already shown does not notify the parent, but true is still returned
        // so the adapter highlights it.
        if (!video.equals(mVideo)) {

            SuggestionsFragmentListener listener = getParentListener(SuggestionsFragmentListener.class);

            if (listener != null) {
                listener.onSuggestionSelected(video);
            }
        }
        return true;
    }

    @Override
    protected void onHandlerResult(Intent intent) {

        super.onHandlerResult(intent);

        switch (intent.getAction()) {
            case ListSuggestionsHandler.RESULT_ACTION_SUCCESS:
                onSuggestionsListSuccess(intent);
                break;
            case ListSuggestionsHandler.RESULT_ACTION_FAILED:
                // A failed load hides the whole fragment view instead of showing an error.
                getView().setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void onSuggestionsListSuccess(Intent intent) {

        Bundle request = ListSuggestionsHandler.Contract.getRequest(intent.getExtras());

        Video video = ListSuggestionsHandler.Contract.getVideo(request);

        // Results whose request carried a different video are ignored, since results for other
        // videos may arrive on the same actions.
        if (getArgumentVideo().equals(video)) {

            ArrayList<Video> suggestions = ListSuggestionsHandler.Contract.getSuggestions(intent.getExtras());

            // A success without a list is treated like a failure and hides the view.
            if (suggestions == null) {
                getView().setVisibility(View.INVISIBLE);
            } else {
                mSuggestions = suggestions;
                getView().setVisibility(View.VISIBLE);

                // The adapter is built only if none exists yet; if the view has not been created
                // yet, onViewCreated builds it later from the stored list.
                if (mSuggestionsAdapter == null) {
                    updateSuggestionsAdapter();
                }

                setState(STATE_CONTENT);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // The list is null when no result has arrived, and in that case onCreate sends the request
        // again after recreation.
        outState.putParcelable(KEY_VIDEO, mVideo);
        outState.putParcelableArrayList(KEY_SUGGESTIONS, mSuggestions);
        outState.putInt(KEY_SCROLL_MODE, mScrollMode);
    }

    public void setScrollMode(int mode) {

        // Before the view exists, only the field changes and onViewCreated applies it later.
        if (mScrollMode != mode) {
            mScrollMode = mode;

            updateScrollMode();
        }
    }

    private Video getArgumentVideo() {

        return getArguments().getParcelable(KEY_VIDEO);
    }

    private void updateScrollMode() {

        if (mSuggestionsView != null) {
            mSuggestionsView.setLayoutManager(new LinearLayoutManager(getActivity(), mScrollMode, false));
        }
    }

    private void updateSuggestionsAdapter() {

        if (mSuggestionsView != null && mSuggestions != null) {
            mSuggestionsAdapter = new SuggestionsAdapter(mSuggestions, mVideo, this);
            // Passing true removes and recycles the views of the previous adapter instead of
            // reusing them.
            mSuggestionsView.swapAdapter(mSuggestionsAdapter, true);

            // Scrolls so the current video sits near the start. If it is at index 3, the list
            // scrolls to index 2; at index 0 it stays at 0.
            int position = mSuggestions.indexOf(mVideo);

            // Keep the previous item visible before the current video
            if (position > 0) {
                position--;
            }

            mSuggestionsView.scrollToPosition(position);
        }
    }

    private void sendSuggestionsRequest() {

        Bundle data = new Bundle();

        // The request carries the argument video, which is also what onSuggestionsListSuccess
        // matches results against.
        ListSuggestionsHandler.Contract.setVideo(data, getArgumentVideo());

        HandlerService.sendRequestToHandler(getActivity(), ListSuggestionsHandler.class, data);
    }
}
