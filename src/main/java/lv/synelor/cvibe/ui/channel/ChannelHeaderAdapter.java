/*
 * Puts a channel header in front of another RecyclerView adapter, which HeaderAdapter wraps, and
 * keeps references to the header views for later updates. onCreateHeaderView inflates the header
 * and loads the channel image twice, blurred as a backdrop and plain as the avatar. It also sets
 * the name and wires the subscribe button. Clicks go to the listener, after which the button label
 * is re-read from UserContentManager. applyParallax shifts the header views by fractions of the
 * list scroll.
 */
package lv.synelor.cvibe.ui.channel;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Set;

import lv.synelor.cvibe.R;
import lv.synelor.cvibe.app.App;
import lv.synelor.cvibe.app.service.UserContentManager;
import lv.synelor.cvibe.model.Channel;
import lv.synelor.cvibe.ui.util.HeaderAdapter;
import lv.synelor.cvibe.ui.util.Ui;
import lv.synelor.cvibe.util.BlurTransformation;

public class ChannelHeaderAdapter
        extends HeaderAdapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    interface ChannelAdapterListener {
        void onChannelSubscribeClicked();
    }

    /**
     * Read without a null check when the header is built and when the subscribe label is
     * refreshed.
     */
    private Channel mChannel;
    private ChannelAdapterListener mListener;

    private ImageView mBackgroundView;
    private ImageView mChannelImageView;
    private TextView mChannelNameView;
    private TextView mSubscribeView;

    private View mHeaderView;

    public ChannelHeaderAdapter(final Channel channel,
                                final RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped,
                                final ChannelAdapterListener listener) {
        super(wrapped);

        mChannel = channel;
        mListener = listener;
    }

    @Override
    public View onCreateHeaderView(final ViewGroup parent) {
        mHeaderView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.view_channel_header,
                parent,
                false);

        final Uri image;
        mBackgroundView =
                (ImageView)mHeaderView.findViewById(R.id.background);

        mChannelImageView =
                (ImageView)mHeaderView.findViewById(R.id.channel_image);

        image = mChannel.getImage();
        if (image != null) {
            loadImageIntoView(image, mBackgroundView, true);
            loadImageIntoView(image, mChannelImageView, false);
        }

        mChannelNameView =
                (TextView)mHeaderView.findViewById(R.id.channel_name);
        mChannelNameView.setText(mChannel.getName());

        mSubscribeView =
                (TextView)mHeaderView.findViewById(R.id.subscribe);
        mSubscribeView.setOnClickListener(this);
        updateSubscribeView();

        return mHeaderView;
    }

    private void loadImageIntoView(final Uri uri, final ImageView view, final boolean blur) {
        // Defer loading until the view is measured, so the image can be resized to fit it
        if (view.getMeasuredWidth() == 0) {
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    loadImage(uri, view, blur);
                    // Removed after its first run, so the image is requested once instead of on
                    // every frame.
                    Ui.removeListener(view, this);
                    return true;
                }
            });
        } else {
            loadImage(uri, view, blur);
        }
    }

    private void loadImage(final Uri uri, final ImageView view, final boolean blur) {
        // Sized to the view's measured pixels and centre-cropped, so the bitmap fills the view
        // without distortion or a larger-than-needed decode.
        final RequestCreator creator = picasso().load(uri)
                .resize(view.getMeasuredWidth(), view.getMeasuredHeight())
                .centerCrop();

        if (blur) {
            creator.transform(new BlurTransformation(view.getContext(), 25f));
        }

        creator.into(view);
    }

    @Override
    public void onClick(final View view) {
        if (mListener != null) {
            switch (view.getId()) {

                case R.id.subscribe:
                    mListener.onChannelSubscribeClicked();
                    // Refreshes the label right after the listener toggles the subscription,
                    // reading the new state back from UserContentManager.
                    updateSubscribeView();
                    break;

                default:
                    break;
            }
        }
    }

    private void updateSubscribeView() {
        final Set<String> subscribed =
                App
                        .from(mHeaderView.getContext())
                        .getService(UserContentManager.class)
                        .getSubscribedChannels();

        // Subscriptions are looked up by the channel's original id, not by getId.
        if (subscribed.contains(mChannel.getOriginalId())) {
            mSubscribeView.setText(R.string.unsubscribe);
        } else {
            mSubscribeView.setText(R.string.subscribe);
        }
    }

    private Picasso picasso() {
        return App.from(mChannelImageView.getContext()).getService(Picasso.class);
    }

    public void applyParallax(final int scrollY, final float boffset, final float foffset) {
        // The header views exist only after onCreateHeaderView, so scrolls before that are
        // ignored.
        if (mBackgroundView == null) {
            return;
        }

        // Divides the scroll by each factor. The fragment passes 2 and 1.5, so a 300 px scroll
        // moves the background 150 px and the image, name and button 200 px, leaving the backdrop
        // behind the foreground.
        mBackgroundView.setTranslationY(scrollY / boffset);
        mChannelImageView.setTranslationY(scrollY / foffset);
        mChannelNameView.setTranslationY(scrollY / foffset);
        mSubscribeView.setTranslationY(scrollY / foffset);
    }
}
