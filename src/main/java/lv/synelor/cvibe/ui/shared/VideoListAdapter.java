/*
 * Binds a list of Video objects to RecyclerView rows that show a channel name and image, a
 * relative date, a duration, a title and a thumbnail. Each VideoViewsHolder loads the two images
 * with the Picasso instance it gets from App, resized to the image view's measured size. When a
 * view has not been measured yet, loading waits for its first pre-draw pass. Clicks on the video
 * and channel areas go to a VideosAdapterListener. Binding any row near the end of the list calls
 * an optional AdapterNearEndListener.
 */
package lv.synelor.cvibe.ui.shared;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import lv.synelor.cvibe.R;
import lv.synelor.cvibe.app.App;
import lv.synelor.cvibe.model.Channel;
import lv.synelor.cvibe.model.Video;
import lv.synelor.cvibe.ui.util.Ui;
import lv.synelor.cvibe.util.Times;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A bind fires the near-end callback when size minus position is at most this value; with 100
     * videos, binding any of positions 85 to 99 fires it.
     */
    private static final int NEAR_END_POSITION_OFFSET = 15;

    /**
     * Kept as the list passed in and read on every count and bind, so later changes to that list
     * show up here once the adapter is notified.
     */
    private List<Video> mVideos;
    private List<Video> mShownVideos = new ArrayList<>();
    private VideosAdapterListener mListener;
    private AdapterNearEndListener mAdapterNearEndListener;

    public VideoListAdapter(List<Video> videos, VideosAdapterListener listener) {
        mVideos = videos;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.view_list_video, parent, false);

        return new VideoViewsHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Video video = mVideos.get(position);
        ((VideoViewsHolder) holder).update(video);

        // This runs on every bind inside the window, not once, so scrolling near the end can call
        // the listener many times and it must cope with repeated calls.
        if (mVideos.size() - position <= NEAR_END_POSITION_OFFSET &&
            mAdapterNearEndListener != null) {
            mAdapterNearEndListener.onNearAdapterEnd();
        }
    }

    @Override
    public int getItemCount() {
        return mVideos.size();
    }

    public void setAdapterNearEndListener(AdapterNearEndListener listener) {
        mAdapterNearEndListener = listener;
    }

    /**
     * One holder is reused for many videos, so it keeps the video it last bound and reads it when
     * a click arrives.
     */
    protected class VideoViewsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mChannelImageView;
        private TextView mChannelNameView;
        private TextView mTimeView;
        private ImageView mThumbnailView;
        private TextView mDurationView;
        private TextView mTitleView;

        private Video mVideo;

        VideoViewsHolder(View view) {
            super(view);
            // The channel and video containers share this holder as their click listener, and
            // onClick tells them apart by view id.
            view.findViewById(R.id.channel_container).setOnClickListener(this);
            mChannelImageView = (ImageView) view.findViewById(R.id.channel_image);
            mChannelNameView = (TextView) view.findViewById(R.id.channel_name);
            mTimeView = (TextView) view.findViewById(R.id.time);
            view.findViewById(R.id.video_container).setOnClickListener(this);
            mThumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
            mDurationView = (TextView) view.findViewById(R.id.duration);
            mTitleView = (TextView) view.findViewById(R.id.title);
        }

        public void update(final Video video) {
            // Stored so onClick reports the video this recycled holder shows now, not one it
            // showed earlier.
            mVideo = video;

            mChannelNameView.setText(video.getChannel().getName());
            mTimeView.setText(DateUtils.getRelativeTimeSpanString(
                mTimeView.getContext(), video.getDate().getTime()));
            // The stored duration is multiplied by 1000 before formatting, so a duration of 90 is
            // passed on as 90000.
            mDurationView.setText(Times.format(video.getDuration() * 1000));
            mTitleView.setText(video.getTitle());

            // Both images are set to grey first so that a recycled row does not keep the previous
            // video's pictures while loading, or when this video has a null image and nothing is
            // loaded.
            mChannelImageView.setImageResource(R.color.grey_300);
            mThumbnailView.setImageResource(R.color.grey_300);

            /*
             * Workaround for Picasso, which cannot load image & resize it in case
             * desired size is 0
             */
            final Channel channel = video.getChannel();
            if (channel.getImage() != null) {
                // A width of 0 means the view has not been measured, as with a newly inflated row.
                // The listener waits for the pre-draw pass, when the size is known, loads once and
                // then removes itself so that later frames do not load again. Returning true lets
                // that draw go ahead.
                if (mChannelImageView.getMeasuredWidth() == 0) {
                    mChannelImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            loadImage(channel);
                            Ui.removeListener(mChannelImageView, this);
                            return true;
                        }
                    });
                } else {
                    loadImage(channel);
                }
            }

            if (video.getThumbnail() != null) {
                if (mThumbnailView.getMeasuredWidth() == 0) {
                    mThumbnailView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            loadImage(video);
                            Ui.removeListener(mThumbnailView, this);
                            return true;
                        }
                    });
                } else {
                    loadImage(video);
                }
            }
        }

        /**
         * The channel image is resized to the view's measured size and center-cropped, with grey
         * as both the placeholder and the error image.
         */
        private void loadImage(Channel channel) {
            picasso()
                .load(channel.getImage())
                .resize(mChannelImageView.getMeasuredWidth(), mChannelImageView.getMeasuredHeight())
                .centerCrop()
                .placeholder(R.color.grey_300)
                .error(R.color.grey_300)
                .into(mChannelImageView);
        }

        /**
         * Unlike the channel image, this request sets no placeholder or error image.
         */
        private void loadImage(Video video) {
            RequestCreator creator = picasso()
                .load(video.getThumbnail());

            creator.resize(mThumbnailView.getMeasuredWidth(), mThumbnailView.getMeasuredHeight());
            creator.centerCrop();
            creator.into(mThumbnailView);
        }

        /**
         * Nothing happens if no listener was given. The view id decides which callback receives
         * the row's stored video or its channel.
         */
        @Override
        public void onClick(View view) {
            if (mListener != null) {
                switch (view.getId()) {
                    case R.id.video_container:
                        mListener.onVideoClicked(mVideo);
                        break;
                    case R.id.channel_container:
                        mListener.onChannelClicked(mVideo.getChannel());
                }
            }
        }

        /**
         * The Picasso instance is looked up through App on every call, using the context of the
         * channel image view.
         */
        private Picasso picasso() {
            return App.from(mChannelImageView.getContext()).getService(Picasso.class);
        }
    }

    /**
     * Receives clicks on a row's video area and on its channel area.
     */
    public interface VideosAdapterListener {
        void onVideoClicked(Video video);
        void onChannelClicked(Channel channel);
    }

    /**
     * Called from binding whenever a row within NEAR_END_POSITION_OFFSET of the end is bound.
     */
    public interface AdapterNearEndListener {
        void onNearAdapterEnd();
    }
}
