/*
 * Shows a channel header followed by a grid of that channel's videos, loaded page by page through
 * ListVideosHandler. requestVideos sends a request carrying the channel or its id and, for later
 * pages, the date of the last video. onHandlerResult routes the broadcast results to
 * onVideosLoaded or onVideosLoadError, which match them to this channel through the echoed
 * request. A first page replaces the list and later pages append; mAdditionalLoadEnabled stops
 * near-end callbacks from starting another page while one is pending. The list, the channel and
 * that flag are saved with the instance state, so recreation skips the reload.
 */
package lv.synelor.cvibe.ui.channel;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import lv.synelor.cvibe.ui.shared.CommonLoadFragment;
import lv.synelor.cvibe.ui.shared.VideoListAdapter;
import lv.synelor.cvibe.ui.video.VideoPlayerHelper;

public class ChannelFragment extends CommonLoadFragment
        implements VideoListAdapter.VideosAdapterListener,
        VideoListAdapter.AdapterNearEndListener, ChannelHeaderAdapter.ChannelAdapterListener {

    /**
     * Implemented by the hosting activity, which receives the list's accumulated vertical scroll
     * in pixels.
     */
    interface VideoScrollCallback {
        void onScroll(int scrollY);
    }

    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_VIDEOS = "videos";
    private static final String KEY_ADDITIONAL_LOAD_ENABLED = "load_enabled";

    private ArrayList<Video> mVideos;
    private Channel mChannel;

    /**
     * Cleared by each request and set again by a successful result or a failed further page.
     * Near-end callbacks load a page only while it is set.
     */
    private boolean mAdditionalLoadEnabled;

    private RecyclerView mVideosView;

    private ChannelHeaderAdapter mVideosAdapter;

    public static ChannelFragment newInstance(final Channel channel) {
        final ChannelFragment fragment = new ChannelFragment();

        final Bundle args = new Bundle();
        args.putParcelable(KEY_CHANNEL, channel);

        fragment.setArguments(args);

        return fragment;
    }

    public static ChannelFragment newInstance(final String cid) {
        final ChannelFragment fragment = new ChannelFragment();

        final Bundle args = new Bundle();
        args.putString(KEY_CHANNEL_ID, cid);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerForBroadcasts(
                ListVideosHandler.RESULT_ACTION_SUCCESS,
                ListVideosHandler.RESULT_ACTION_FAILED
        );

        // The arguments hold a Channel only when the fragment was created with one. Saved state
        // below overrides it, because by then a channel looked up by id may have been filled in.
        mChannel = getArguments().getParcelable(KEY_CHANNEL);

        if (savedInstanceState != null) {
            mVideos = savedInstanceState.getParcelableArrayList(KEY_VIDEOS);
            mAdditionalLoadEnabled = savedInstanceState.getBoolean(KEY_ADDITIONAL_LOAD_ENABLED);
            mChannel = savedInstanceState.getParcelable(KEY_CHANNEL);
        }

        // Restored videos skip the network. Otherwise the first page (no date) is requested.
        if (mVideos == null) {
            setState(STATE_LOADING);
            requestVideos(null);
        }
    }

    @Override
    public View createView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_channel, container, false);

        mVideosView = (RecyclerView)root.findViewById(R.id.videos);

        return root;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareVideosView();
    }

    private void prepareVideosView() {
        mVideosView.setHasFixedSize(true);

        // The column count comes from resources, so it can vary by configuration.
        final int span = getActivity().getResources().getInteger(R.integer.grid_span);
        final GridLayoutManager layoutManager = new GridLayoutManager(mVideosView.getContext(), span);
        // The header takes a whole row; each video takes one cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                return position == 0 ? span : 1;
            }
        });
        mVideosView.setLayoutManager(layoutManager);
        mVideosView.setItemAnimator(new DefaultItemAnimator());

        // scrollY sums every dy reported to this listener. It drives both the header parallax and
        // the activity's toolbar fade.
        mVideosView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            private int scrollY = 0;

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollY += dy;
                mVideosAdapter.applyParallax(scrollY, 2f, 1.5f);
                final VideoScrollCallback callback = getParentListener(VideoScrollCallback.class);
                // A layout reports dy 0, which is no scroll: it leaves the activity's restored
                // toolbar alpha as it is.
                if (callback != null && dy != 0) {
                    callback.onScroll(scrollY);
                }
            }
        });

        updateVideosAdapter();
    }

    /**
     * Called both when the view is ready and when videos arrive, because either can happen first.
     * The adapter is built once, only when both exist; later changes go through notify calls.
     */
    private void updateVideosAdapter() {

        if (mVideosView != null && mVideos != null && mVideosAdapter == null) {
            final VideoListAdapter videosAdapter = new VideoListAdapter(mVideos, this);
            videosAdapter.setAdapterNearEndListener(this);
            mVideosAdapter = new ChannelHeaderAdapter(mChannel, videosAdapter, this);
            mVideosView.setAdapter(mVideosAdapter);
        }
    }

    /**
     * A null date asks for the newest page. The channel object is sent when known, otherwise the
     * id from the arguments, and the handler echoes it back for matching.
     */
    private void requestVideos(final Date date) {

        final Bundle data = new Bundle();

        if (date != null) {
            ListVideosHandler.Contract.setDate(data, date);
        }

        if (mChannel == null) {
            ListVideosHandler.Contract.setChannelId(data, getChannelId());
        } else {
            ListVideosHandler.Contract.setChannel(data, mChannel);
        }

        HandlerService.sendRequestToHandler(getActivity(), ListVideosHandler.class, data);
        // Cleared before any result arrives, so further near-end callbacks wait for this page.
        mAdditionalLoadEnabled = false;
    }

    @Override
    public void onRetryClicked() {
        super.onRetryClicked();

        setState(STATE_LOADING);
        requestVideos(null);
    }

    @Override
    public void onChannelClicked(final Channel channel) {
    }

    @Override
    public void onVideoClicked(final Video video) {
        VideoPlayerHelper.play(getActivity(), video);
    }

    @Override
    public void onNearAdapterEnd() {
        if (mAdditionalLoadEnabled) {
            setActionBarProgressVisibility(true);
            // The last video's date is the upper bound for the next page, so that page starts just
            // older than what is shown.
            requestVideos(getLastVideoDate());
        }
    }

    @Override
    protected void onHandlerResult(final Intent intent) {
        super.onHandlerResult(intent);
        switch (intent.getAction()) {
            case ListVideosHandler.RESULT_ACTION_SUCCESS:
                onVideosLoaded(intent);
                break;

            case ListVideosHandler.RESULT_ACTION_FAILED:
                onVideosLoadError(intent);
                break;
        }
    }

    private void onVideosLoaded(final Intent intent) {

        // The result carries the request bundle back. Its channel or id identifies which channel
        // the result answers.
        final Bundle request = ListVideosHandler.Contract.getRequest(intent.getExtras());

        final Channel rchannel = ListVideosHandler.Contract.getChannel(request);

        final String cid;
        if (rchannel == null) {
            cid = ListVideosHandler.Contract.getChannelId(request);
        } else {
            cid = rchannel.getId();
        }

        // Results for other channels also reach this fragment through its broadcast registration,
        // and are ignored here.
        if (!TextUtils.isEmpty(cid) && getChannelId().equals(cid)) {
            final Channel channel = ListVideosHandler.Contract.getChannel(intent.getExtras());

            App.from(getActivity()).getService(AnalyticsAdapter.class).logEvent(
                    new AnalyticsEvent.Builder("ChannelLoaded")
                            .addParam("title", channel.getName())
                            .build()
            );

            // The result's channel replaces mChannel, so a fragment started with only an id now
            // holds the full channel, and getChannelId switches to that channel's id.
            mChannel = channel;
            mAdditionalLoadEnabled = true;
            setActionBarProgressVisibility(false);

            final ArrayList<Video> videos = ListVideosHandler.Contract.getVideos(intent.getExtras());
            final Date date = ListVideosHandler.Contract.getDate(request);

            // A request without a date was a first page or a retry; a request with a date was a
            // further page.
            if (date == null) {
                onCleanLoad(videos);
            } else {
                onAdditionalLoad(videos);
            }
        }
    }

    private void onVideosLoadError(final Intent intent) {

        final Bundle request = ListVideosHandler.Contract.getRequest(intent.getExtras());
        final Channel channel = ListVideosHandler.Contract.getChannel(request);
        final String cid = channel == null ? ListVideosHandler.Contract.getChannelId(request) : channel.getId();

        // As on success, failures of requests for other channels are ignored here.
        if (!TextUtils.isEmpty(cid) && getChannelId().equals(cid)) {
            final Date date = ListVideosHandler.Contract.getDate(request);
            // Only a failed first page shows an error. A failed further page is logged, its
            // progress hidden and paging enabled again, so the next near-end callback retries it.
            if (date == null) {
                showError(R.string.error_list_videos);

                App.from(getActivity()).getService(AnalyticsAdapter.class).logEvent(
                        new AnalyticsEvent("ChannelsDataSourceLoadError")
                );
            } else {
                mAdditionalLoadEnabled = true;
                setActionBarProgressVisibility(false);

                App.from(getActivity()).getService(AnalyticsAdapter.class).logEvent(
                        new AnalyticsEvent("ChannelFeedDataSourceLoadError")
                );
            }
        }
    }

    @Override
    public void onChannelSubscribeClicked() {
        final UserContentManager manager = App.from(getActivity()).getService(UserContentManager.class);
        // Toggles the subscription. The header adapter refreshes its label right after calling
        // this.
        manager.setChannelSubscribed(mChannel, !manager.isSubscribed(mChannel));
    }

    /**
     * An empty or missing first page shows the error view instead of an empty grid. mVideos is
     * refilled in place rather than replaced, because the adapter was constructed with this list
     * object.
     */
    private void onCleanLoad(final ArrayList<Video> videos) {
        if (videos == null || videos.isEmpty()) {
            showError(R.string.error_list_videos);
        } else {
            if (mVideos == null) {
                mVideos = new ArrayList<>(videos);
            } else {
                mVideos.clear();
                mVideos.addAll(videos);
            }
            updateVideosAdapter();
            if (mVideosAdapter != null) {
                mVideosAdapter.notifyDataSetChanged();
            }
            setState(STATE_CONTENT);
        }
    }

    private void onAdditionalLoad(final ArrayList<Video> videos) {
        // A missing list retries the page from the same date. An empty list means no older videos
        // remain, so paging stays off.
        if (videos == null) {
            requestVideos(getLastVideoDate());
        } else if (videos.isEmpty()) {
            mAdditionalLoadEnabled = false;
        } else {
            // Inserted after the header and the existing items. For example, 50 loaded plus 50 new
            // notifies at 51 with count 50.
            final int last = mVideos.size();
            mVideos.addAll(videos);
            if (mVideosAdapter != null) {
                mVideosAdapter.notifyItemRangeInserted(last + 1, videos.size());
            }
        }
    }

    /**
     * Relies on the newest-first order of the query, so the last entry is the oldest video shown.
     */
    private Date getLastVideoDate() {
        return mVideos.get(mVideos.size() - 1).getDate();
    }

    /**
     * Until a result supplies the channel, the id comes from the arguments; after that it comes
     * from the channel.
     */
    private String getChannelId() {
        return mChannel == null ?
                getArguments().getString(KEY_CHANNEL_ID) :
                mChannel.getId();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_VIDEOS, mVideos);
        outState.putBoolean(KEY_ADDITIONAL_LOAD_ENABLED, mAdditionalLoadEnabled);
        outState.putParcelable(KEY_CHANNEL, mChannel);
    }
}
