/*
 * Shows the feed videos in a grid and loads them by sending requests to ListVideosHandler through
 * HandlerService, with the results arriving as broadcasts in onHandlerResult. A request without a
 * date is a clean load and replaces the list. A request with a date is a page load: it passes the
 * last video's date, appends older videos, starts when the adapter nears its end and is gated by
 * mAdditionalLoadEnabled. Pull-to-refresh, retry and the channel filter broadcast all start clean
 * loads; the filter broadcast also drops the adapter and empties the list first. Results whose
 * request carries a channel or a channel id are ignored. The list and the paging gate are saved
 * across recreation.
 */
package lv.synelor.cvibe.ui.feed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;

import lv.synelor.cvibe.R;
import lv.synelor.cvibe.app.App;
import lv.synelor.cvibe.app.service.UserContentManager;
import lv.synelor.cvibe.app.service.analytics.AnalyticsAdapter;
import lv.synelor.cvibe.app.service.analytics.AnalyticsEvent;
import lv.synelor.cvibe.model.Channel;
import lv.synelor.cvibe.model.Video;
import lv.synelor.cvibe.service.HandlerService;
import lv.synelor.cvibe.service.ListVideosHandler;
import lv.synelor.cvibe.ui.channel.ChannelActivity;
import lv.synelor.cvibe.ui.shared.CommonLoadFragment;
import lv.synelor.cvibe.ui.shared.VideoListAdapter;
import lv.synelor.cvibe.ui.video.VideoPlayerHelper;

/**
 * Fragment with list of all feed videos.
 */
public class FeedFragment extends CommonLoadFragment implements VideoListAdapter.AdapterNearEndListener,
        VideoListAdapter.VideosAdapterListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String KEY_VIDEOS = "videos";

    private static final String KEY_ADDITIONAL_LOAD_ENABLED = "load_enabled";

    private SwipeRefreshLayout mSwipeLayoutView;

    private RecyclerView mVideosView;

    private VideoListAdapter mVideosAdapter;

    /**
     * Stays null until the first non-empty clean load or a restored state. The same object is
     * handed to the adapter and is afterwards only changed in place, with notify calls announcing
     * each change.
     */
    private ArrayList<Video> mVideos;

    /**
     * Paging gate. requestVideos clears it so only one page request comes from near-end callbacks,
     * a successful load or a failed page load sets it again, and an empty page turns it off until
     * the next load.
     */
    private boolean mAdditionalLoadEnabled;

    public static FeedFragment newInstance() {
        return new FeedFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are the three actions that onHandlerResult switches on.
        registerForBroadcasts(
                ListVideosHandler.RESULT_ACTION_SUCCESS,
                ListVideosHandler.RESULT_ACTION_FAILED,
                FeedActivity.ACTION_CHANNELS_FILTER_UPDATE
        );

        if (savedInstanceState != null) {
            mVideos = savedInstanceState.getParcelableArrayList(KEY_VIDEOS);
            mAdditionalLoadEnabled = savedInstanceState.getBoolean(KEY_ADDITIONAL_LOAD_ENABLED);
        }

        // A restored list, even an empty one, skips the initial request, so recreating the
        // fragment does not reload the feed.
        if (mVideos == null) {
            setState(STATE_LOADING);
            requestVideos(null);
        }

    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feed, container, false);
        mSwipeLayoutView = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
        mVideosView = (RecyclerView) v.findViewById(R.id.videos);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new view starts without the pull-to-refresh spinner. onVideosLoaded turns the spinner
        // off again after a refresh.
        mSwipeLayoutView.setRefreshing(false);
        mSwipeLayoutView.setOnRefreshListener(this);
        prepareVideosView();
    }

    private void prepareVideosView() {
        int span = getActivity().getResources().getInteger(R.integer.grid_span);
        mVideosView.setLayoutManager(new GridLayoutManager(mVideosView.getContext(), span));
        mVideosView.setItemAnimator(new DefaultItemAnimator());
        updateVideosAdapter();
    }

    private void updateVideosAdapter() {
        // The adapter needs both the view, which exists after onViewCreated, and the data, which
        // exists after a load or restore. Whichever arrives second creates it. The null check
        // keeps one adapter per view until the filter update discards it.
        if (mVideosView != null && mVideos != null && mVideosAdapter == null) {
            mVideosAdapter = new VideoListAdapter(mVideos, this);
            mVideosAdapter.setAdapterNearEndListener(this);
            mVideosView.setAdapter(mVideosAdapter);
        }
    }

    /**
     * Request videos to list fragment.
     *
     * @param date Optional parameter to specify load date. If given - only videos that are older
     *             than this date will be loaded.
     */
    private void requestVideos(Date date) {
        Bundle b = new Bundle();
        if (date != null) {
            ListVideosHandler.Contract.setDate(b, date);
        }
        UserContentManager ucm = App.from(getActivity()).getService(UserContentManager.class);
        // These are the ids of the channels left unchecked in the drawer. They are copied into an
        // ArrayList because setFiltered takes that type.
        ArrayList<String> filteredChannels = new ArrayList<>(ucm.getFilteredChannelsIds());
        ListVideosHandler.Contract.setFiltered(b, filteredChannels);
        HandlerService.sendRequestToHandler(getActivity(), ListVideosHandler.class, b);
        // Clearing the gate on every request, clean or paged, makes near-end callbacks do nothing
        // while any load is in flight.
        mAdditionalLoadEnabled = false;
    }

    @Override
    public void onRetryClicked() {
        super.onRetryClicked();
        setState(STATE_LOADING);
        requestVideos(null);
    }

    @Override
    public void onNearAdapterEnd() {
        if (mAdditionalLoadEnabled) {
            // The progress indicator is hidden again in onVideosLoaded or onVideosLoadError.
            setActionBarProgressVisibility(true);
            // For example, with 20 videos loaded, the date of the video at index 19 is sent, and
            // the handler returns only videos older than it.
            requestVideos(getLastVideoDate());
        }
    }

    @Override
    public void onRefresh() {
        App.from(getActivity()).getService(AnalyticsAdapter.class).logEvent(new AnalyticsEvent("FeedPullToRefresh"));
        requestVideos(null);
    }

    @Override
    protected void onHandlerResult(Intent intent) {
        super.onHandlerResult(intent);
        switch (intent.getAction()) {
            case ListVideosHandler.RESULT_ACTION_SUCCESS:
                onVideosLoaded(intent);
                break;
            case ListVideosHandler.RESULT_ACTION_FAILED:
                onVideosLoadError(intent);
                break;
            case FeedActivity.ACTION_CHANNELS_FILTER_UPDATE:
                setState(STATE_LOADING);
                // The adapter is detached before the list is emptied, so the grid never shows an
                // adapter over the emptied list. The next successful clean load builds a fresh
                // adapter.
                mVideosView.setAdapter(null);
                mVideosAdapter = null;
                if (mVideos != null) {
                    mVideos.clear();
                }
                requestVideos(null);
                break;
        }
    }

    private void onVideosLoadError(Intent intent) {
        Bundle request = ListVideosHandler.Contract.getRequest(intent.getExtras());
        Channel channel = ListVideosHandler.Contract.getChannel(request);
        String cid = ListVideosHandler.Contract.getChannelId(request);
        if (channel != null || !TextUtils.isEmpty(cid)) {
            // This error was intended for channel activity list videos,
            // since there is possibility that they could share both handlers.
            return;
        }

        // null date means this was clean load.
        Date date = ListVideosHandler.Contract.getDate(request);

        // Only a failed clean load shows the error state. A failed page load is logged, its progress
        // hidden and paging enabled again, and the current list stays.
        if (date == null) {
            showError(R.string.error_list_videos);
            App.from(getActivity()).getService(AnalyticsAdapter.class).logEvent(new AnalyticsEvent("FeedDataSourceLoadError"));
        } else {
            // The next near-end callback asks for the page again.
            mAdditionalLoadEnabled = true;
            setActionBarProgressVisibility(false);
            App.from(getActivity()).getService(AnalyticsAdapter.class).logEvent(new AnalyticsEvent("FeedDataSourceLoadMoreError"));
        }
    }

    private void onVideosLoaded(Intent intent) {
        Bundle request = ListVideosHandler.Contract.getRequest(intent.getExtras());
        Channel channel = ListVideosHandler.Contract.getChannel(request);
        String cid = ListVideosHandler.Contract.getChannelId(request);
        if (channel != null || !TextUtils.isEmpty(cid)) {
            // This success was intended for channel activity list videos,
            // since there is possibility that they could share both handlers.
            return;
        }
        // A success always stops the refresh spinner and the action bar progress, and it reopens
        // paging. An empty page may close paging again below.
        mSwipeLayoutView.setRefreshing(false);
        mAdditionalLoadEnabled = true;
        setActionBarProgressVisibility(false);
        ArrayList<Video> videos = ListVideosHandler.Contract.getVideos(intent.getExtras());
        // null date means this was clean load.
        Date date = ListVideosHandler.Contract.getDate(request);

        if (date == null) {
            onCleanLoad(videos);
        } else {
            onAdditionalLoad(videos);
        }
    }

    private void onCleanLoad(ArrayList<Video> videos) {
        // An empty or missing clean result shows the error state, and the current list is left as
        // it is.
        if (videos == null || videos.isEmpty()) {
            showError(R.string.error_list_videos);
        } else {
            // After the first load the list is refilled in place, so the reference held by the
            // adapter stays the one being shown.
            if (mVideos == null) {
                mVideos = new ArrayList<>(videos);
            } else {
                mVideos.clear();
                mVideos.addAll(videos);
            }
            // On the first content this creates the adapter. In every case the notify call makes
            // the grid rebind to the new contents.
            updateVideosAdapter();
            if (mVideosAdapter != null) {
                mVideosAdapter.notifyDataSetChanged();
            }
            setState(STATE_CONTENT);
        }
    }

    private void onAdditionalLoad(ArrayList<Video> videos) {
        if (videos == null) {
            // A missing page result asks again right away with the same boundary date.
            // requestVideos closes the gate that onVideosLoaded just opened.
            requestVideos(getLastVideoDate());
        } else if (videos.isEmpty()) {
            // An empty page means there is nothing older, so paging stays off until the next
            // successful load.
            mAdditionalLoadEnabled = false;
        } else {
            // For example, with 20 videos present and 10 arriving, the new items are announced as
            // inserted at positions 20 to 29.
            int last = mVideos.size();
            mVideos.addAll(videos);
            if (mVideosAdapter != null) {
                mVideosAdapter.notifyItemRangeInserted(last, videos.size());
            }
        }
    }

    private Date getLastVideoDate() {
        // Reads the last element, so the list must not be empty when this is called.
        return mVideos.get(mVideos.size() - 1).getDate();
    }

    @Override
    public void onVideoClicked(Video video) {
        VideoPlayerHelper.play(getActivity(), video);
    }

    @Override
    public void onChannelClicked(Channel channel) {
        App.from(getActivity()).getService(AnalyticsAdapter.class)
                .logEvent(new AnalyticsEvent.Builder("ChannelSelectedFromFeed").addParam("title", channel.getName()).build());
        ChannelActivity.show(getActivity(), channel);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list and the gate are stored together, so a restored fragment pages exactly as it
        // did before.
        outState.putParcelableArrayList(KEY_VIDEOS, mVideos);
        outState.putBoolean(KEY_ADDITIONAL_LOAD_ENABLED, mAdditionalLoadEnabled);
    }

}
