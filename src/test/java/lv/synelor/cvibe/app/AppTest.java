/*
 * Robolectric tests of what App sets up on start: the reminder alarm and the notification it leads
 * to, the launch counter kept across starts, and the calls that reach Flurry from the feed screen.
 * Each test runs against a freshly created App, and Device.reset afterwards clears the Parse and
 * broadcast singletons so the next test's App starts clean. Calls to Flurry are read back from the
 * log lines tagged FlurryAgent.
 */
package lv.synelor.cvibe.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lv.synelor.cvibe.Backend;
import lv.synelor.cvibe.Device;
import lv.synelor.cvibe.R;
import lv.synelor.cvibe.app.service.Statistics;
import lv.synelor.cvibe.ui.feed.FeedActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class AppTest {

    private final Application mApplication = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        Device.reset();
    }

    @Test
    public void theStartsAlarmPostsAReminderThatOpensTheFeedWhichLogsItOnce() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApplication.getSystemService(Context.ALARM_SERVICE));
        // The alarm was scheduled by App's own onCreate, which Robolectric ran before the test.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // Six days is 518,400,000 ms; the one-minute lower margin allows for time spent between
        // scheduling and this check.
        assertTrue(ahead > TimeUnit.DAYS.toMillis(6) - 60000 && ahead <= TimeUnit.DAYS.toMillis(6));

        alarm.operation.send();
        // Idling lets the alarm's intent run on the main looper so the notification gets posted.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> notifications = shadowOf((NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("cvibe", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(Arrays.asList(mApplication.getResources().getStringArray(R.array.reminder_messages))
                .contains(notification.extras.getString(Notification.EXTRA_TEXT)));
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());

        notification.contentIntent.send();
        Intent feed = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(FeedActivity.class.getName(), feed.getComponent().getClassName());
        assertTrue((feed.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityController<FeedActivity> controller = Robolectric.buildActivity(FeedActivity.class, feed).setup();
        // Recreating the feed with the same intent must not log the launch event a second time,
        // hence the count of exactly one.
        controller.recreate();
        assertEquals(1, flurryCalls().stream().filter("logEvent LaunchedFromLocalNotification"::equals).count());
    }

    @Test
    public void launchesAreCountedAcrossStartsAndEachStartKeepsOneAlarm() {
        assertEquals(1, App.from(mApplication).getService(Statistics.class).getLaunchCount());

        // Calling onCreate again acts as a second start: the count rises to 2 while the alarm is
        // replaced rather than added, leaving one.
        mApplication.onCreate();

        assertEquals(2, App.from(mApplication).getService(Statistics.class).getLaunchCount());
        assertEquals(1, shadowOf((AlarmManager) mApplication.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void activitiesAndEventsReachTheFlurryAdapter() throws Exception {
        Backend.clear();
        Backend.video(Backend.channel("UCnews", "News"), "news000001", "Election", 60, System.currentTimeMillis());
        ActivityController<FeedActivity> controller = Robolectric.buildActivity(FeedActivity.class).setup();
        // Settling loads the seeded video into the feed list, so row 0 exists for the click below.
        Device.settle();
        FeedActivity activity = controller.get();

        ((RecyclerView) activity.findViewById(R.id.videos)).getChildAt(0).findViewById(R.id.channel_container).performClick();
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager().findFragmentById(R.id.feed)).onRefresh();
        // Pausing, stopping and destroying ends the activity's Flurry session, which the last
        // assertion expects.
        controller.pause().stop().destroy();

        List<String> calls = flurryCalls();
        assertTrue(calls.toString(), calls.contains("onStartSession FeedActivity"));
        assertTrue(calls.toString(), calls.contains("logEvent ChannelSelectedFromFeed {title=News}"));
        assertTrue(calls.toString(), calls.contains("logEvent FeedPullToRefresh"));
        assertTrue(calls.toString(), calls.contains("onEndSession FeedActivity"));
    }

    private static List<String> flurryCalls() {
        List<String> calls = new ArrayList<>();
        // Each logged message has the form method name, then its arguments, such as logEvent
        // FeedPullToRefresh.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            calls.add(item.msg);
        }
        return calls;
    }
}
