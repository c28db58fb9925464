/*
 * Hosts a YouTube player as a child fragment and plays the video given in the arguments. The
 * player fragment is found by tag or added, then initialized with this class as the listener. On
 * success the player instance is kept, loads the video ID from the URI's "v" parameter and reports
 * fullscreen changes back through notifyOnFullscreen. Fullscreen requests from the app travel the
 * other way, to the player, once it exists.
 */
package lv.synelor.cvibe.ui.video.youtube;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import lv.synelor.cvibe.R;
import lv.synelor.cvibe.model.Video;
import lv.synelor.cvibe.ui.video.VideoPlayerFragment;

public class YouTubePlayerFragment extends VideoPlayerFragment implements YouTubePlayer.OnInitializedListener {

    private static final String KEY_VIDEO = "video";

    private static final String YOUTUBE_DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

    private static final String TAG_YOUTUBE_PLAYER = "youtube.player";

    private YouTubePlayerSupportFragment mPlayerFragment;

    private YouTubePlayer mPlayer;

    public static YouTubePlayerFragment newInstance(Video video) {

        YouTubePlayerFragment fragment = new YouTubePlayerFragment();

        Bundle bundle = new Bundle();

        bundle.putParcelable(KEY_VIDEO, video);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void addPlayerToContainer(ViewGroup container) {

        // After recreation the existing player fragment is found by its tag, so no second player
        // is added. Either one is initialized, since the player does not outlive this fragment.
        mPlayerFragment = (YouTubePlayerSupportFragment) getChildFragmentManager().findFragmentByTag(TAG_YOUTUBE_PLAYER);

        if (mPlayerFragment == null) {

            mPlayerFragment = YouTubePlayerSupportFragment.newInstance();

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The tag is what lets this fragment be found again after recreation.
            transaction.add(R.id.player_container, mPlayerFragment, TAG_YOUTUBE_PLAYER);
            transaction.commit();
        }

        // The content state is set at once; if initialization later fails, an error is shown
        // instead.
        setState(STATE_CONTENT);

        mPlayerFragment.initialize(YOUTUBE_DEVELOPER_KEY, this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

        mPlayer = player;

        // With the custom layout flag, the player leaves fullscreen layout changes to the app,
        // which learns of them through the listener below.
        mPlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);

        mPlayer.loadVideo(getVideo().getVideo().getQueryParameter("v"));

        mPlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
            @Override
            public void onFullscreen(boolean isFullscreen) {
                notifyOnFullscreen(isFullscreen);
            }
        });
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        showError(R.string.error_play_video);
    }

    @Override
    public void onShowFullscreen(boolean isFullscreen) {

        super.onShowFullscreen(isFullscreen);

        // Until initialization succeeds there is no player, so only the base class handles the
        // request.
        if (mPlayer != null) {
            mPlayer.setFullscreen(isFullscreen);
        }
    }

    @Override
    protected Video getVideo() {

        // Reads the video from the arguments on each call rather than caching it.
        return getArguments().getParcelable(KEY_VIDEO);
    }
}
