/*
 * Tests the video screen, VideoActivity. setUp seeds three News videos an hour apart. The helpers
 * build a Video that points at a YouTube watch URL or at a given URL, open the activity with it
 * under the "video" extra, and read back the WebView's loaded HTML and the suggestion rows'
 * alphas. The tests cover playing from the feed and switching to a picked suggestion, which hosts
 * get a content loader, discarding suggestions that answer a request for another video, the
 * landscape layout, and the YouTube player fragment's fullscreen handling driven through a
 * hand-written YouTubePlayer.
 */
package lv.synelor.cvibe.ui.video;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lv.synelor.cvibe.Backend;
import lv.synelor.cvibe.Device;
import lv.synelor.cvibe.R;
import lv.synelor.cvibe.model.Channel;
import lv.synelor.cvibe.model.Video;
import lv.synelor.cvibe.service.HandlerService;
import lv.synelor.cvibe.service.ListSuggestionsHandler;
import lv.synelor.cvibe.ui.feed.FeedActivity;
import lv.synelor.cvibe.ui.video.web.ContentLoaderResolver;
import lv.synelor.cvibe.ui.video.web.YouTubeContentLoader;
import lv.synelor.cvibe.ui.video.youtube.YouTubePlayerFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class VideoTest {

    private static final long HOUR = 3600000L;

    private final Application mApplication = RuntimeEnvironment.getApplication();
    private final long mNow = System.currentTimeMillis();
    private String mNews;

    @Before
    public void setUp() throws Exception {
        Backend.clear();
        mNews = Backend.channel("UCnews", "News");
        Backend.video(mNews, "newsvideo1", "Election", 60, mNow - HOUR);
        Backend.video(mNews, "newsvideo2", "Weather", 60, mNow - 2 * HOUR);
        Backend.video(mNews, "newsvideo3", "Sports", 60, mNow - 3 * HOUR);
    }

    @After
    public void tearDown() throws Exception {
        Device.reset();
    }

    @Test
    public void aVideoFromTheFeedPlaysInTheWebPlayerAndAPickedSuggestionPlaysNext() {
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        Device.settle();
        ((RecyclerView) feed.findViewById(R.id.videos)).getChildAt(0).findViewById(R.id.video_container).performClick();
        VideoActivity activity = open(shadowOf(mApplication).getNextStartedActivity());

        // The first feed card is the newest video, newsvideo1, and the web player's page embeds it
        // with autoplay.
        assertTrue(embedPage(activity).contains("https://www.youtube.com/embed/newsvideo1?autoplay=1"));
        RecyclerView suggestions = (RecyclerView) activity.findViewById(R.id.suggestions);
        // In portrait the suggestions form a horizontal row.
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) suggestions.getLayoutManager()).getOrientation());
        // The row of the playing video is fully opaque and the others sit at half alpha.
        assertEquals(Arrays.asList(1f, 0.5f, 0.5f), alphas(suggestions));

        // Picking the second suggestion plays newsvideo2 and moves the full alpha to that row.
        suggestions.getChildAt(1).findViewById(R.id.thumbnail).performClick();
        Device.settle();

        assertTrue(embedPage(activity).contains("https://www.youtube.com/embed/newsvideo2?autoplay=1"));
        assertEquals(Arrays.asList(0.5f, 1f, 0.5f), alphas(suggestions));
    }

    @Test
    public void onlyYouTubeHostsHaveALoaderAndAnyOtherShowsTheError() {
        // The m.youtube.com host still matches the YouTube loader, while a vimeo.com URL gets
        // null.
        assertTrue(ContentLoaderResolver.getMatchingContentLoader(Uri.parse("https://m.youtube.com/watch?v=abc")) instanceof YouTubeContentLoader);
        assertNull(ContentLoaderResolver.getMatchingContentLoader(Uri.parse("https://vimeo.com/12345")));

        // A video with a vimeo URL has no loader, so the player frame shows error_play_video.
        VideoActivity activity = open(intent(video("vimeo00001", "https://vimeo.com/12345")));
        TextView error = (TextView) activity.findViewById(R.id.player_frame).findViewById(R.id.error);
        assertEquals(activity.getString(R.string.error_play_video), error.getText().toString());
        assertTrue(error.isShown());
    }

    @Test
    public void suggestionsThatAnswerAnotherVideosRequestAreIgnored() {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent(video("newsvideo1", null))).setup().get();
        // Clears the record of services started during setup, so the request sent below for
        // newsvideo2 is the one under test.
        shadowOf(mApplication).clearStartedServices();
        Bundle request = new Bundle();
        ListSuggestionsHandler.Contract.setVideo(request, video("newsvideo2", null));
        HandlerService.sendRequestToHandler(mApplication, ListSuggestionsHandler.class, request);
        Device.settle();

        // The suggestions answer newsvideo2 while the screen shows newsvideo1, so they are dropped
        // and no adapter is set.
        assertNull(((RecyclerView) activity.findViewById(R.id.suggestions)).getAdapter());
    }

    @Test
    public void inLandscapeTheSuggestionsStandBesideThePlayerAsAVerticalList() {
        // The +land qualifier switches to landscape before the activity is built.
        RuntimeEnvironment.setQualifiers("+land");
        VideoActivity activity = open(intent(video("newsvideo1", null)));

        RecyclerView suggestions = (RecyclerView) activity.findViewById(R.id.suggestions);
        assertEquals(LinearLayoutManager.VERTICAL, ((LinearLayoutManager) suggestions.getLayoutManager()).getOrientation());
        // All three seeded News videos appear in the vertical list.
        assertEquals(3, suggestions.getChildCount());
    }

    @Test
    public void theYouTubePlayerLoadsTheVideoAndItsFullscreenHidesTheSuggestionsUntilBack() {
        VideoActivity activity = open(intent(video("newsvideo1", null)));
        YouTubePlayerFragment player = YouTubePlayerFragment.newInstance(video("newsvideo1", null));
        // The fragment is put in by hand so that its initialization callback can be driven
        // directly.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.player_frame, player, "player").commit();
        Device.settle();
        final List<Object> calls = new ArrayList<>();
        // A one-element array lets the anonymous player hand the listener out to the test.
        final YouTubePlayer.OnFullscreenListener[] fullscreen = new YouTubePlayer.OnFullscreenListener[1];

        // The fake player records each call the fragment makes; onInitializationSuccess is called
        // directly, with no provider and wasRestored false.
        player.onInitializationSuccess(null, new YouTubePlayer() {
            public void addFullscreenControlFlag(int flag) {
                calls.add(flag);
            }
            public void loadVideo(String videoId) {
                calls.add(videoId);
            }
            public void setOnFullscreenListener(OnFullscreenListener listener) {
                fullscreen[0] = listener;
            }
            public void setFullscreen(boolean isFullscreen) {
                calls.add(isFullscreen);
            }
        }, false);
        // The fragment first sets the custom-layout fullscreen flag and then loads the video by
        // its id.
        assertEquals(Arrays.<Object>asList(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT, "newsvideo1"), calls);

        View suggestions = activity.findViewById(R.id.suggestions_container);
        // Entering fullscreen hides the suggestions container.
        fullscreen[0].onFullscreen(true);
        assertFalse(suggestions.isShown());
        // Back while in fullscreen leaves fullscreen through setFullscreen(false), the third
        // recorded call, and neither hides the suggestions nor finishes the activity.
        activity.onBackPressed();
        assertEquals(false, calls.get(2));
        assertTrue(suggestions.isShown());
        assertFalse(activity.isFinishing());
    }

    private VideoActivity open(Intent intent) {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        Device.settle();
        return activity;
    }

    /**
     * The Video is passed under the "video" extra key.
     */
    private Intent intent(Video video) {
        return new Intent(mApplication, VideoActivity.class).putExtra("video", video);
    }

    /** The News video with the given originalId, as the feed hands it on. */
    private Video video(String originalId, String url) {
        // The id, originalId and title are all set to originalId, the channel is News, the
        // duration 60 and the publish time now. The URL is the YouTube watch URL unless another
        // one is given.
        return new Video(originalId, originalId, new Channel(mNews, "UCnews", "News", null),
                originalId, null, 60, new Date(mNow),
                null, Uri.parse(url == null ? "https://www.youtube.com/watch?v=" + originalId : url));
    }

    private static String embedPage(VideoActivity activity) {
        // The WebView is the first child of player_container; Robolectric's shadow keeps the last
        // HTML loaded with a base URL.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.player_container)).getChildAt(0);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static List<Float> alphas(RecyclerView list) {
        List<Float> alphas = new ArrayList<>();
        // Only the rows that currently exist as child views are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            alphas.add(list.getChildAt(i).getAlpha());
        }
        return alphas;
    }
}
