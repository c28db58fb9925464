/*
 * Tests the channel page, ChannelActivity, against Backend data seeded in setUp. News has Election
 * (1 hour old) and Weather (3 hours old); Cats has Kitten (2 hours old). Tests reach the page
 * through a feed card's click or through ChannelActivity.intent, and the open helper calls
 * Device.settle before any assertion. The grid's first row is a header, so item counts run one
 * above the number of videos. Other tests cover paging in older videos, retrying a failed page
 * load, the toolbar alpha that follows the scroll, and the subscribe button changing the
 * installation's channels in Backend.
 */
package lv.synelor.cvibe.ui.channel;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseInstallation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lv.synelor.cvibe.Backend;
import lv.synelor.cvibe.Device;
import lv.synelor.cvibe.R;
import lv.synelor.cvibe.ui.feed.FeedActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class ChannelTest {

    /**
     * Milliseconds in one hour, used to space the publish times of seeded videos back from mNow.
     */
    private static final long HOUR = 3600000L;

    /**
     * A single reference time per test instance keeps the relative ages of the seeded videos
     * fixed.
     */
    private final long mNow = System.currentTimeMillis();
    private final Application mApplication = RuntimeEnvironment.getApplication();
    /**
     * The id that Backend.channel returns for News; ChannelActivity.intent takes this id, not the
     * original "UCnews".
     */
    private String mNews;

    @Before
    public void setUp() throws Exception {
        Backend.clear();
        mNews = Backend.channel("UCnews", "News");
        Backend.video(mNews, "news000001", "Election", 60, mNow - HOUR);
        Backend.video(mNews, "news000002", "Weather", 60, mNow - 3 * HOUR);
        // Kitten belongs to another channel, so its absence from the News page shows that the page
        // lists only that channel's videos.
        Backend.video(Backend.channel("UCcats", "Cats"), "cats000001", "Kitten", 60, mNow - 2 * HOUR);
    }

    @After
    public void tearDown() throws Exception {
        Device.reset();
    }

    @Test
    public void tappingAFeedCardsChannelOpensItsPageWithHeaderAndVideos() {
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        Device.settle();
        ((RecyclerView) feed.findViewById(R.id.videos)).getChildAt(0).findViewById(R.id.channel_container).performClick();

        // The card's click starts an activity; getNextStartedActivity hands its intent to open,
        // which builds and settles it.
        View window = open(shadowOf(mApplication).getNextStartedActivity()).get().getWindow().getDecorView();

        // There are three names for two titles because the header row carries the channel name as
        // well.
        assertEquals(Arrays.asList("News", "News", "News"), Device.texts(window, R.id.videos, R.id.channel_name));
        // Election comes before Weather because 1 hour old is newer than 3 hours old.
        assertEquals(Arrays.asList("Election", "Weather"), Device.texts(window, R.id.videos, R.id.title));
        assertEquals("Subscribe", ((TextView) window.findViewById(R.id.subscribe)).getText().toString());
    }

    @Test
    public void aBareChannelIdOpensThePageNamedByItsFirstVideos() {
        View window = open(ChannelActivity.intent(mApplication, mNews)).get().getWindow().getDecorView();

        assertEquals(Arrays.asList("News", "News", "News"), Device.texts(window, R.id.videos, R.id.channel_name));
        assertEquals(Arrays.asList("Election", "Weather"), Device.texts(window, R.id.videos, R.id.title));
        // The header spans the grid's whole width.
        RecyclerView videos = (RecyclerView) window.findViewById(R.id.videos);
        assertEquals(videos.getWidth(), videos.getChildAt(0).getWidth());
    }

    @Test
    public void scrollingNearTheEndAppendsTheChannelsOlderVideosBelowTheHeader() throws Exception {
        // These 55 videos are each at least 4 hours old, so they sort after the two seeded ones,
        // giving 57 News videos in all.
        for (int i = 0; i < 55; i++) {
            Backend.video(mNews, "older" + i, "Older " + i, 60, mNow - (4 + i) * HOUR);
        }
        RecyclerView videos = (RecyclerView) open(ChannelActivity.intent(mApplication, mNews)).get().findViewById(R.id.videos);
        // 51 is the header plus a first page of 50 videos; the other 7 wait for a scroll near the
        // end.
        assertEquals(51, videos.getAdapter().getItemCount());
        final List<String> changes = new ArrayList<>();
        videos.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Each insertion is recorded as "start+count" so the test can check where the new
                // rows land.
                changes.add(positionStart + "+" + itemCount);
            }
        });

        // The first scroll, to the last row, asks for the next page. The second moves to row 57,
        // the last row once 7 have been appended, so "Older 54" is among the rows read below.
        videos.scrollToPosition(50);
        Device.settle();
        videos.scrollToPosition(57);
        Device.settle();

        // The header, the first page of 50 and the last 7, which the list hears of at their rows.
        assertEquals(58, videos.getAdapter().getItemCount());
        // "51+7" means 7 rows were inserted at position 51, directly after the header and the
        // first 50.
        assertEquals(Arrays.asList("51+7"), changes);
        List<String> titles = Device.texts(videos, R.id.videos, R.id.title);
        // "Older 54" is the oldest video at 4 + 54 = 58 hours, so it ends the list.
        assertEquals("Older 54", titles.get(titles.size() - 1));
    }

    @Test
    public void aFailedPageLoadIsAskedForAgainAtTheNextScrollNearTheEnd() throws Exception {
        for (int i = 0; i < 55; i++) {
            Backend.video(mNews, "older" + i, "Older " + i, 60, mNow - (4 + i) * HOUR);
        }
        RecyclerView videos = (RecyclerView) open(ChannelActivity.intent(mApplication, mNews)).get().findViewById(R.id.videos);
        try {
            // With video lookups refused, the page load triggered by the scroll fails and the
            // count stays at 51. The finally block turns lookups back on even if the assertion
            // throws.
            Backend.allowVideoFind(false);
            videos.scrollToPosition(50);
            Device.settle();
            assertEquals(51, videos.getAdapter().getItemCount());
        } finally {
            Backend.allowVideoFind(true);
        }

        // The test scrolls away and back because the retry only happens at the next scroll near
        // the end. After it, 57 videos plus the header give 58.
        videos.scrollToPosition(0);
        Device.settle();
        videos.scrollToPosition(50);
        Device.settle();
        assertEquals(58, videos.getAdapter().getItemCount());
    }

    @Test
    public void theToolbarFadesInWithTheScrollWithinItsRangeAndKeepsItsAlphaAcrossARotation() {
        ActivityController<ChannelActivity> controller = open(ChannelActivity.intent(mApplication, mNews));
        ChannelActivity activity = controller.get();
        // The scroll distance over which the toolbar goes from transparent to fully opaque.
        int max = activity.getResources().getDimensionPixelSize(R.dimen.max_channel_actionbar_alpha_scroll);

        assertEquals(0, toolbarAlpha(activity));
        // Half the range gives an alpha of 255 / 2, which is 127.
        activity.onScroll(max / 2);
        // ColorDrawable keeps its alpha at 255 * alpha / 256, so 127 reads back as 126.
        assertEquals(126, toolbarAlpha(activity));
        // Scrolls below zero and beyond the range clamp the alpha to 0 and 255.
        activity.onScroll(-max);
        assertEquals(0, toolbarAlpha(activity));
        activity.onScroll(10 * max);
        assertEquals(255, toolbarAlpha(activity));

        // Recreating in landscape checks that the alpha is restored, not recomputed from a fresh
        // scroll of 0.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        assertEquals(255, toolbarAlpha(controller.get()));
    }

    @Test
    public void theHeadersButtonSubscribesTheInstallationToTheChannelAndUnsubscribes() throws Exception {
        View window = open(ChannelActivity.intent(mApplication, mNews)).get().getWindow().getDecorView();
        TextView subscribe = (TextView) window.findViewById(R.id.subscribe);
        // The installation id whose channel list in Backend the clicks are expected to change.
        String installation = ParseInstallation.getCurrentInstallation().getInstallationId();

        subscribe.performClick();
        assertEquals("Unsubscribe", subscribe.getText().toString());
        // The stored subscription is the original id "UCnews", not the Backend id held in mNews.
        awaitChannels(installation, "[\"UCnews\"]");

        subscribe.performClick();
        assertEquals("Subscribe", subscribe.getText().toString());
        awaitChannels(installation, "[]");
    }

    /**
     * Polls up to 100 times at 100 ms intervals, about 10 seconds, idling the main looper each
     * time, until the installation's channel list prints as expected. The final assert reports the
     * last value seen.
     */
    private static void awaitChannels(String installation, String expected) throws Exception {
        String channels = null;
        for (int i = 0; i < 100 && !expected.equals(channels); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            channels = Backend.installationChannels(installation).toString();
        }
        assertEquals(expected, channels);
    }

    private static int toolbarAlpha(ChannelActivity activity) {
        // The toolbar background's alpha is the value that onScroll sets.
        return activity.findViewById(R.id.toolbar).getBackground().getAlpha();
    }

    /**
     * Returns the controller rather than the activity so that tests can recreate the activity.
     */
    private ActivityController<ChannelActivity> open(Intent intent) {
        ActivityController<ChannelActivity> controller = Robolectric.buildActivity(ChannelActivity.class, intent).setup();
        Device.settle();
        return controller;
    }
}
