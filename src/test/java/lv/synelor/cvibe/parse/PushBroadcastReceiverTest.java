package lv.synelor.cvibe.parse;

import android.app.Application;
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

        Intent page = open("{\"channelId\": \"" + news + "\"}");

        assertEquals(ChannelActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(NEW_TASK, page.getFlags() & NEW_TASK);
        View window = Robolectric.buildActivity(ChannelActivity.class, page).setup().get().getWindow().getDecorView();
        Device.settle();
        assertEquals(Arrays.asList("News", "News"), Device.texts(window, R.id.videos, R.id.channel_name));
    }

    @Test
    public void openingAPushWithoutAUsableChannelIdOpensTheFeed() {
        for (String data : Arrays.asList(null, "not json", "{}", "{\"channelId\": \"\"}")) {
            Intent feed = open(data);
            assertEquals(data, FeedActivity.class.getName(), feed.getComponent().getClassName());
            assertEquals(data, NEW_TASK, feed.getFlags() & NEW_TASK);
        }
    }

    /** Delivers Parse's open intent for a push with the data, and returns the activity it starts. */
    private Intent open(String data) {
        Intent intent = new Intent("com.parse.push.intent.OPEN").setPackage(mApplication.getPackageName());
        if (data != null) {
            intent.putExtra("com.parse.Data", data);
        }
        mApplication.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mApplication).getNextStartedActivity();
    }
}
