/*
 * Tests the feed screen, FeedActivity, against videos that each test seeds in an empty Backend.
 * The tests cover card order and duration format, paging by 50 until an empty page, retrying after
 * a failed load, the error shown for an empty first load, filtering channels from the drawer, and
 * when the drawer opens by itself. launch builds the activity and calls Device.settle before views
 * are read, toggle clicks a drawer row's checkbox by channel name, and Device.reset runs after
 * each test.
 */
package lv.synelor.cvibe.ui.feed;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import lv.synelor.cvibe.Backend;
import lv.synelor.cvibe.Device;
import lv.synelor.cvibe.R;
import lv.synelor.cvibe.app.service.UserContentManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class FeedTest {

    private static final long HOUR = 3600000L;

    private final long mNow = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        Backend.clear();
    }

    @After
    public void tearDown() throws Exception {
        Device.reset();
    }

    @Test
    public void launchShowsVideosNewestFirstAndChannelsInTheDrawer() throws Exception {
        // beta is created before Alpha, so the drawer order Alpha, beta asserted below does not
        // come from creation order.
        String beta = Backend.channel("UCbeta", "beta");
        String alpha = Backend.channel("UCalpha", "Alpha");
        Backend.video(alpha, "alpha00001", "Oldest", 95, mNow - 3 * HOUR);
        // The videos are inserted out of date order, so the feed's order can only come from their
        // publish times.
        Backend.video(beta, "beta000001", "Newest", 3725, mNow - HOUR);
        Backend.video(alpha, "alpha00002", "Middle", 60, mNow - 2 * HOUR);

        View window = launch().getWindow().getDecorView();

        assertEquals(Arrays.asList("Newest", "Middle", "Oldest"), Device.texts(window, R.id.videos, R.id.title));
        assertEquals(Arrays.asList("beta", "Alpha", "Alpha"), Device.texts(window, R.id.videos, R.id.channel_name));
        // Durations are in seconds: 3725 is 1 h 2 min 5 s, shown as "1:02:05"; 60 is shown as
        // "1:00" and 95 as "1:35", with no hours field when the hours are zero.
        assertEquals(Arrays.asList("1:02:05", "1:00", "1:35"), Device.texts(window, R.id.videos, R.id.duration));
        assertEquals(Arrays.asList("Alpha", "beta"), Device.texts(window, R.id.channels, R.id.channel_name));
    }

    @Test
    public void scrollingNearTheEndAppendsOlderPagesUntilAnEmptyPage() throws Exception {
        String channel = Backend.channel("UCmany", "Many");
        for (int i = 0; i < 55; i++) {
            // Video i is i hours old, so "Video 0" is the newest and "Video 54" the oldest.
            Backend.video(channel, "many" + i, "Video " + i, 60, mNow - i * HOUR);
        }
        RecyclerView videos = (RecyclerView) launch().findViewById(R.id.videos);
        assertEquals(50, videos.getAdapter().getItemCount());

        // Scrolling to the last row of the first 50 loads the remaining 5.
        videos.scrollToPosition(49);
        Device.settle();
        assertEquals(55, videos.getAdapter().getItemCount());

        // The next page is empty: paging ends and the list stays.
        videos.scrollToPosition(54);
        Device.settle();
        assertEquals(55, videos.getAdapter().getItemCount());
        videos.scrollToPosition(0);
        Device.settle();
        videos.scrollToPosition(54);
        // After scrolling back to the end, only the main looper is idled and no service has been
        // started, so an empty page ends paging for good.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // The oldest two videos stay at the end of the list.
        assertEquals(Arrays.asList("Video 53", "Video 54"), lastTwo(Device.texts(videos, R.id.videos, R.id.title)));
    }

    @Test
    public void aFailedPageLoadIsAskedForAgainAtTheNextScrollNearTheEnd() throws Exception {
        String channel = Backend.channel("UCmany", "Many");
        for (int i = 0; i < 55; i++) {
            Backend.video(channel, "many" + i, "Video " + i, 60, mNow - i * HOUR);
        }
        RecyclerView videos = (RecyclerView) launch().findViewById(R.id.videos);
        try {
            // With video lookups refused, the page load fails and the count stays at 50; the
            // finally block restores lookups even if the assertion throws.
            Backend.allowVideoFind(false);
            videos.scrollToPosition(49);
            Device.settle();
            assertEquals(50, videos.getAdapter().getItemCount());
        } finally {
            Backend.allowVideoFind(true);
        }

        // Scrolling away and back near the end is what triggers the retry, after which all 55
        // videos are shown.
        videos.scrollToPosition(0);
        Device.settle();
        videos.scrollToPosition(49);
        Device.settle();
        assertEquals(55, videos.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyFirstLoadShowsTheErrorAndRetryLoadsOnceThereAreVideos() throws Exception {
        // No videos are seeded here, so the first load comes back empty and the error and retry
        // button are shown.
        FeedActivity activity = launch();
        // The feed is a fragment inside the activity, so its views are looked up from the
        // fragment's root view.
        View feed = activity.getSupportFragmentManager().findFragmentById(R.id.feed).getView();
        assertEquals(activity.getString(R.string.error_list_videos), ((TextView) feed.findViewById(R.id.error)).getText().toString());
        assertTrue(feed.findViewById(R.id.retry).isShown());

        // A video added after launch can only appear through the retry click.
        Backend.video(Backend.channel("UClate", "Late"), "late000001", "Late video", 60, mNow);
        feed.findViewById(R.id.retry).performClick();
        Device.settle();

        assertEquals(Arrays.asList("Late video"), Device.texts(feed, R.id.videos, R.id.title));
    }

    @Test
    public void uncheckingAChannelInTheDrawerFiltersItOutOfTheFeedAfterTheDrawerCloses() throws Exception {
        String news = Backend.channel("UCnews", "News");
        String cats = Backend.channel("UCcats", "Cats");
        Backend.video(news, "news000001", "Election", 60, mNow - HOUR);
        Backend.video(cats, "cats000001", "Kitten", 60, mNow - 2 * HOUR);
        FeedActivity activity = launch();
        View window = activity.getWindow().getDecorView();

        // Unchecking alone leaves the feed unchanged; the filter is applied once the drawer
        // closes.
        toggle(window, "News");
        assertEquals(Arrays.asList("Election", "Kitten"), Device.texts(window, R.id.videos, R.id.title));
        // Back closes the open drawer, and closing it applies the filter.
        activity.onBackPressed();
        Device.settle();
        assertEquals(Arrays.asList("Kitten"), Device.texts(window, R.id.videos, R.id.title));
        // Kept for the next start.
        assertTrue(new UserContentManager(activity).getFilteredChannelsIds().contains(news));

        ((DrawerLayout) activity.findViewById(R.id.drawer_container)).openDrawer(GravityCompat.START);
        Device.settle();
        // Checking News again and closing the drawer undoes the filter and removes the id from the
        // stored set.
        toggle(window, "News");
        activity.onBackPressed();
        Device.settle();
        assertEquals(Arrays.asList("Election", "Kitten"), Device.texts(window, R.id.videos, R.id.title));
        assertFalse(new UserContentManager(activity).getFilteredChannelsIds().contains(news));
    }

    @Test
    public void theDrawerOpensByItselfUntilTheUserHasOpenedIt() throws Exception {
        FeedActivity first = launch();
        DrawerLayout drawer = (DrawerLayout) first.findViewById(R.id.drawer_container);
        // The first launch opens the drawer without any user action.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Closing the drawer with back does not stop it from opening again at the next launch.
        first.onBackPressed();
        Device.settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        FeedActivity second = launch();
        drawer = (DrawerLayout) second.findViewById(R.id.drawer_container);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        second.onBackPressed();
        Device.settle();
        // Opening the drawer with openDrawer on the second launch is what keeps the third launch's
        // drawer closed.
        drawer.openDrawer(GravityCompat.START);
        Device.settle();

        FeedActivity third = launch();
        assertFalse(((DrawerLayout) third.findViewById(R.id.drawer_container)).isDrawerOpen(GravityCompat.START));
    }

    private FeedActivity launch() {
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        Device.settle();
        return activity;
    }

    /** Clicks the checkbox of the drawer's row for the channel. */
    private static void toggle(View window, String channelName) {
        // Only rows that currently exist as child views are searched; a channel without such a row
        // ends in the AssertionError below.
        RecyclerView channels = (RecyclerView) window.findViewById(R.id.channels);
        for (int i = 0; i < channels.getChildCount(); i++) {
            View row = channels.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.channel_name);
            if (name != null && channelName.equals(name.getText().toString())) {
                row.findViewById(R.id.subscribe).performClick();
                return;
            }
        }
        throw new AssertionError("no drawer row for " + channelName);
    }

    private static List<String> lastTwo(List<String> texts) {
        // Expects at least two texts; a shorter list makes subList throw.
        return texts.subList(texts.size() - 2, texts.size());
    }
}
