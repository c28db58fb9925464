/*
 * Robolectric tests of what opening a Parse push notification starts: a channelId naming an
 * existing channel leads to that channel's page, and a missing or empty one leads to the feed,
 * both as a new task that clears the old one. open plays the device's part, sending the push
 * broadcast, letting the looper run the receiver, and firing a posted notification's content
 * intent.
 */
package lv.synelor.cvibe.parse;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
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
import lv.synelor.cvibe.ui.channel.ChannelActivity;
import lv.synelor.cvibe.ui.feed.FeedActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class PushBroadcastReceiverTest {

    /**
     * Both flags must be set: the assertions mask the intent's flags with this and expect the full
     * value back.
     */
    private static final int NEW_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    private final Application mApplication = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        Device.reset();
    }

    @Test
    public void openingAPushWithAChannelIdOpensThatChannelsPageAsANewTask() throws Exception {
        Backend.clear();
        String news = Backend.channel("UCnews", "News");
        Backend.video(news, "news000001", "Election", 60, System.currentTimeMillis());

        // The channelId is the backend objectId of the channel, not its originalId.
        Intent page = open("{\"alert\": \"New video\", \"channelId\": \"" + news + "\"}");

        assertEquals(ChannelActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(NEW_TASK, page.getFlags() & NEW_TASK);
        View window = Robolectric.buildActivity(ChannelActivity.class, page).setup().get().getWindow().getDecorView();
        Device.settle();
        // The list shows two rows with a channel_name view, both reading News.
        assertEquals(Arrays.asList("News", "News"), Device.texts(window, R.id.videos, R.id.channel_name));
    }

    @Test
    public void openingAPushWithoutAUsableChannelIdOpensTheFeed() throws Exception {
        for (String data : Arrays.asList("{\"alert\": \"Hi\"}", "{\"alert\": \"Hi\", \"channelId\": \"\"}")) {
            Intent feed = open(data);
            assertEquals(data, FeedActivity.class.getName(), feed.getComponent().getClassName());
            assertEquals(data, NEW_TASK, feed.getFlags() & NEW_TASK);
        }
    }

    /**
     * Delivers a push with the data as Parse does, opens the notification that it shows, and
     * returns the activity that this starts.
     */
    private Intent open(String data) throws Exception {
        Intent push = new Intent("com.parse.push.intent.RECEIVE").setPackage(mApplication.getPackageName());
        if (data != null) {
            // com.parse.Data is the extra in which Parse delivers the push payload as a JSON
            // string.
            push.putExtra("com.parse.Data", data);
        }
        mApplication.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Sending the content intent stands in for the user tapping the notification; idling then
        // lets the resulting activity start be recorded.
        shown.get(shown.size() - 1).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mApplication).getNextStartedActivity();
    }
}
