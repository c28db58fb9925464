/*
 * Binds a list of videos to thumbnail rows. The selected video is drawn at full opacity and the
 * rest at half opacity. Each holder loads its thumbnail through the app's Picasso service, sized
 * to the thumbnail view's measured size, and passes clicks to the listener. When the listener
 * accepts a click, the adapter records that video as selected and rebinds every row so the opacity
 * changes take effect.
 */
package lv.synelor.cvibe.ui.video.suggestions;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import lv.synelor.cvibe.R;
import lv.synelor.cvibe.app.App;
import lv.synelor.cvibe.model.Video;
import lv.synelor.cvibe.ui.util.Ui;

class SuggestionsAdapter extends RecyclerView.Adapter {

    /**
     * Receives the clicked video; returning true makes the adapter mark that video as selected.
     */
    interface OnSuggestionClickListener {

        boolean onSuggestionClicked(Video video);
    }

    private List<Video> mVideos;

    private OnSuggestionClickListener mListener;

    /**
     * Compared with equals against each bound video to choose that row's opacity; when null, no
     * row matches, so every row is dimmed.
     */
    private Video mSelectedVideo;

    public SuggestionsAdapter(List<Video> videos, Video selectedVideo, OnSuggestionClickListener listener) {

        mVideos = videos;

        mSelectedVideo = selectedVideo;

        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new SuggestionViewsHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.view_suggestion, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Video video = mVideos.get(position);

        ((SuggestionViewsHolder) holder).update(video, position);
    }

    @Override
    public int getItemCount() {

        return mVideos.size();
    }

    public void setSelectedVideo(Video selectedVideo) {

        mSelectedVideo = selectedVideo;

        // Rebinds all rows because both the previously selected row and the newly selected row
        // need their alpha changed.
        notifyDataSetChanged();
    }

    class SuggestionViewsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mThumbnailView;

        private Video mVideo;

        private int mPosition;

        SuggestionViewsHolder(View view) {

            super(view);

            mThumbnailView = (ImageView) view.findViewById(R.id.thumbnail);

            mThumbnailView.setOnClickListener(this);
        }

        public void update(final Video video, int position) {

            mVideo = video;
            mPosition = position;

            if (mVideo.equals(mSelectedVideo)) {
                itemView.setAlpha(1.0f);
            } else {
                itemView.setAlpha(0.5f);
            }


            if (video.getThumbnail() != null) {
                // Wait for layout so the thumbnail can be resized to the measured view size
                if (mThumbnailView.getMeasuredWidth() == 0) {
                    // A measured width of zero means the view has not been laid out yet. This
                    // one-shot pre-draw listener loads the image once sizes are known, then
                    // unregisters itself so later draws do not load it again.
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

        private void loadImage(Video video) {

            // Resizing to the measured width and height before center-cropping fills the view
            // exactly; the grey colour is shown while loading and when loading fails.
            picasso()
                    .load(video.getThumbnail())
                    .resize(mThumbnailView.getMeasuredWidth(), mThumbnailView.getMeasuredHeight())
                    .centerCrop()
                    .error(R.color.grey_300)
                    .placeholder(R.color.grey_300)
                    .into(mThumbnailView);
        }

        @Override
        public void onClick(View view) {

            if (mListener != null) {
                boolean selected = mListener.onSuggestionClicked(mVideo);

                if (selected) {
                    // Calls the enclosing adapter's method, which updates the shared selection and
                    // refreshes all rows.
                    setSelectedVideo(mVideo);
                }
            }
        }

        private Picasso picasso() {
            // The Picasso instance comes from the application's service lookup, reached through
            // the view's context.
            return App.from(mThumbnailView.getContext()).getService(Picasso.class);
        }
    }
}
