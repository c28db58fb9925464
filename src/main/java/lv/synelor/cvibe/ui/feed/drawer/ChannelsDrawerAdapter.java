/*
 * Lists channels in the filter drawer. Each row shows a name, an image and a checkbox that is
 * checked when the channel's id is not in the user's filtered set. Clicks are sorted by view id:
 * the checkbox logs an analytics event and reports a subscribe toggle, and any other clicked view
 * reports a channel click to the listener. Images load through the app's Picasso service, sized to
 * the measured image view. When the view is not measured yet, loading waits for the first pre-draw
 * pass.
 */
package lv.synelor.cvibe.ui.feed.drawer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Set;

import lv.synelor.cvibe.R;
import lv.synelor.cvibe.app.App;
import lv.synelor.cvibe.app.service.UserContentManager;
import lv.synelor.cvibe.app.service.analytics.AnalyticsAdapter;
import lv.synelor.cvibe.app.service.analytics.AnalyticsEvent;
import lv.synelor.cvibe.model.Channel;
import lv.synelor.cvibe.ui.shared.DelegateOnTouchListener;
import lv.synelor.cvibe.ui.util.Ui;

public class ChannelsDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Fetched once in the constructor. Each bind reads the checkbox state from it.
     */
    private Set<String> mFilteredChannelsIds;

    private OnChannelClickListener mOnChannelClickListener;

    private List<Channel> mChannels;

    public ChannelsDrawerAdapter(Context context, List<Channel> channels, OnChannelClickListener onChannelClickListener) {
        mChannels = channels;
        UserContentManager ucm = App.from(context).getService(UserContentManager.class);
        mFilteredChannelsIds = ucm.getFilteredChannelsIds();
        mOnChannelClickListener = onChannelClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_channel_drawer_adapter_channel, parent, false);
        return new ChannelViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder as a ChannelViewHolder, so this cast always
        // holds.
        Channel channel = mChannels.get(position);
        ((ChannelViewHolder) holder).update(channel);
    }

    @Override
    public int getItemCount() {
        return mChannels.size();
    }

    protected class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Replaced on every bind, so a recycled row reports the channel it currently shows.
         */
        private Channel mChannel;

        private ImageView mImageView;

        private TextView mChannelNameView;

        private View mSubscribeContainerView;

        private CheckBox mSubscribeView;

        /**
         * Constructor.
         *
         * @param v Item root view.
         */
        ChannelViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);

            mImageView = (ImageView) v.findViewById(R.id.image);
            mChannelNameView = (TextView) v.findViewById(R.id.channel_name);
            mSubscribeContainerView = v.findViewById(R.id.subscribe_container);
            mSubscribeView = (CheckBox) v.findViewById(R.id.subscribe);
            // The checkbox gets its own listener so that its id leads onClick to the subscribe
            // branch rather than the row click branch.
            mSubscribeView.setOnClickListener(this);
            mSubscribeContainerView.setOnTouchListener(new DelegateOnTouchListener(mSubscribeView));
        }

        public void update(final Channel channel) {
            mChannel = channel;
            mChannelNameView.setText(channel.getName());
            // The box is checked when the id is not filtered. For example, an id that is in the
            // filtered set shows unchecked.
            mSubscribeView.setChecked(!mFilteredChannelsIds.contains(channel.getId()));
            if (channel.getImage() != null) {
                // A width of 0 means the view has not been laid out, and resize needs real sizes.
                // The load therefore waits for the pre-draw pass, runs once, removes its listener
                // and lets the draw go ahead by returning true.
                if (mImageView.getMeasuredWidth() == 0) {
                    mImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            loadImage(channel);
                            Ui.removeListener(mImageView, this);
                            return true;
                        }
                    });
                } else {
                    loadImage(channel);
                }
            }
        }

        private void loadImage(Channel channel) {
            // The image is resized to the measured size and center-cropped, and a grey colour is
            // shown while it loads and if loading fails.
            picasso().load(channel.getImage())
                    .resize(mImageView.getMeasuredWidth(), mImageView.getMeasuredHeight())
                    .centerCrop()
                    .placeholder(R.color.grey_300)
                    .error(R.color.grey_300)
                    .into(mImageView);
        }

        @Override
        public void onClick(View v) {
            // Without a listener every click is ignored, including the analytics event.
            if (mOnChannelClickListener != null) {
                switch (v.getId()) {
                    case R.id.subscribe:
                        App.from(v.getContext()).getService(AnalyticsAdapter.class).logEvent(new AnalyticsEvent("Button_FilterItem"));
                        mOnChannelClickListener.onChannelSubscribeToggle(mChannel);
                        break;
                    // The row root and any view other than the checkbox end up here.
                    default:
                        mOnChannelClickListener.onChannelClicked(mChannel);
                }
            }
        }

        private Picasso picasso() {
            // Uses the Picasso instance kept by the app's service registry rather than building a
            // new one.
            return App.from(mChannelNameView.getContext()).getService(Picasso.class);
        }

    }

    /**
     * Interface for channel clicks on drawer channel list.
     */
    public interface OnChannelClickListener {

        /**
         * Channel was clicked.
         *
         * @param channel Clicked channel.
         */
        void onChannelClicked(Channel channel);

        /**
         * Channel subscribe event was clicked.
         *
         * @param channel Event's channel.
         */
        void onChannelSubscribeToggle(Channel channel);

    }

}
