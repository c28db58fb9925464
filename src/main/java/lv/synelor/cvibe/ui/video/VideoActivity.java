/*
 * Hosts one video player fragment and a suggestions fragment, both built from the Video in the
 * starting intent. A selected suggestion replaces the player in the same frame while the
 * suggestions stay. The player reports fullscreen changes through onFullscreen, which hides the
 * suggestions and records the state, so back first leaves fullscreen before closing the screen.
 */
package lv.synelor.cvibe.ui.video;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;

import lv.synelor.cvibe.R;
import lv.synelor.cvibe.model.Video;
import lv.synelor.cvibe.ui.shared.BaseActivity;
import lv.synelor.cvibe.ui.video.suggestions.SuggestionsFragment;
import lv.synelor.cvibe.ui.video.web.WebPlayerFragment;
import lv.synelor.cvibe.ui.video.youtube.YouTubePlayerFragment;

/**
 * The player with the newest videos of its channel beside it (landscape) or below it (portrait).
 * The YouTube app's player is used where its service is available, else the web player.
 */
public class VideoActivity extends BaseActivity implements SuggestionsFragment.SuggestionsFragmentListener,
        VideoPlayerFragment.VideoPlayerListener {

    static final String KEY_VIDEO = "video";

    /**
     * These tags let a recreated activity find the fragments the fragment manager restored, and
     * let onBackPressed reach the current player.
     */
    private static final String TAG_PLAYER = "player";
    private static final String TAG_SUGGESTIONS = "suggestions";

    private View mSuggestionsContainerView;

    /**
     * Set only through onFullscreen; onBackPressed reads it to choose between leaving fullscreen
     * and closing the screen.
     */
    private boolean mFullscreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        mSuggestionsContainerView = findViewById(R.id.suggestions_container);

        SuggestionsFragment suggestions;
        // Fragments are added only on first creation; after recreation the fragment manager
        // restores them itself, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            Video video = getIntent().getParcelableExtra(KEY_VIDEO);
            suggestions = SuggestionsFragment.newInstance(video);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.player_frame, createPlayer(video), TAG_PLAYER)
                    .add(R.id.suggestions_container, suggestions, TAG_SUGGESTIONS)
                    .commit();
        } else {
            suggestions = (SuggestionsFragment) getSupportFragmentManager().findFragmentByTag(TAG_SUGGESTIONS);
        }
        // Scroll mode is set on every creation, restored or not, so landscape lists suggestions
        // vertically beside the player and portrait lists them horizontally below it.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        suggestions.setScrollMode(landscape ? SuggestionsFragment.SCROLL_MODE_VERTICAL : SuggestionsFragment.SCROLL_MODE_HORIZONTAL);
    }

    private VideoPlayerFragment createPlayer(Video video) {
        if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this) == YouTubeInitializationResult.SUCCESS) {
            return YouTubePlayerFragment.newInstance(video);
        }
        return WebPlayerFragment.newInstance(video);
    }

    @Override
    public void onSuggestionSelected(Video suggestion) {
        // Replace keeps the player tag, so onBackPressed still finds the player now showing; the
        // suggestions fragment is left untouched.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.player_frame, createPlayer(suggestion), TAG_PLAYER)
                .commit();
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        mFullscreen = isFullscreen;
        mSuggestionsContainerView.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back leaves fullscreen first.
        if (mFullscreen) {
            ((VideoPlayerFragment) getSupportFragmentManager().findFragmentByTag(TAG_PLAYER)).onShowFullscreen(false);
            // The player is told to leave fullscreen first, then onFullscreen(false) is called
            // directly to clear the flag and show the suggestions again.
            onFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }
}
