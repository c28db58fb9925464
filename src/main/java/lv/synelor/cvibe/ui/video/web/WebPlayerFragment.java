/*
 * Builds a JavaScript-enabled WebView player once the base fragment's view exists, and hands it to
 * the ContentLoader that ContentLoaderResolver matches to the Video's getVideo() value.
 */
package lv.synelor.cvibe.ui.video.web;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import lv.synelor.cvibe.R;
import lv.synelor.cvibe.model.Video;
import lv.synelor.cvibe.ui.video.VideoPlayerFragment;

/**
 * Plays the video in a WebView, with the page that the matching ContentLoader gives.
 */
public class WebPlayerFragment extends VideoPlayerFragment {

    private static final String KEY_VIDEO = "video";

    public static WebPlayerFragment newInstance(Video video) {
        WebPlayerFragment fragment = new WebPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_VIDEO, video);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void addPlayerToContainer(ViewGroup container) {
        // No matching loader means this video cannot be played here, so an error is shown and no
        // WebView is added.
        ContentLoader loader = ContentLoaderResolver.getMatchingContentLoader(getVideo().getVideo());
        if (loader == null) {
            showError(R.string.error_play_video);
            return;
        }
        WebView webView = new WebView(container.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        container.addView(webView);
        loader.load(getActivity(), webView, getVideo());
        // Content state is set as soon as load returns, not when the page finishes.
        setState(STATE_CONTENT);
    }

    @Override
    protected Video getVideo() {
        // Reads the Video from the arguments set in newInstance, which survive fragment
        // recreation.
        return getArguments().getParcelable(KEY_VIDEO);
    }
}
