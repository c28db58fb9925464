/*
 * Checks that the channel list handler, started through HandlerService, broadcasts the channels
 * stored in Backend as a single local success broadcast. The test seeds Backend with two channels
 * and registers a receiver for RESULT_ACTION_SUCCESS. It then sends the request, calls
 * Device.settle and reads the channels back from the broadcast extras through
 * ListChannelsHandler.Contract. tearDown calls Device.reset after the test.
 */
package lv.synelor.cvibe.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import lv.synelor.cvibe.Backend;
import lv.synelor.cvibe.Device;
import lv.synelor.cvibe.model.Channel;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ListChannelsHandlerTest {

    @After
    public void tearDown() throws Exception {
        Device.reset();
    }

    @Test
    public void channelsOfTheBackendComeBackAsSuccess() throws Exception {
        // Clearing first means only the two channels seeded here can come back, which the later
        // count of exactly two depends on.
        Backend.clear();
        String musicId = Backend.channel("UCmusic", "Music");
        String newsId = Backend.channel("UCnews", "News");
        final List<Intent> results = new ArrayList<>();
        Context context = RuntimeEnvironment.getApplication();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        };
        // The receiver has to be registered before the request is sent, otherwise a broadcast sent
        // earlier would never reach it and results would stay empty.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ListChannelsHandler.RESULT_ACTION_SUCCESS));

        HandlerService.sendRequestToHandler(context, ListChannelsHandler.class);
        Device.settle();

        assertEquals(1, results.size());
        ArrayList<Channel> channels = ListChannelsHandler.Contract.getChannels(results.get(0).getExtras());
        assertEquals(2, channels.size());
        List<String> names = new ArrayList<>();
        for (Channel channel : channels) {
            // Each channel is flattened to "id originalId name", so a single list comparison
            // checks all three fields at once.
            names.add(channel.getId() + " " + channel.getOriginalId() + " " + channel.getName());
        }
        // Both lists are sorted because the test does not fix the order in which the handler
        // returns channels; sort(null) uses natural String order.
        names.sort(null);
        List<String> expected = new ArrayList<>(List.of(musicId + " UCmusic Music", newsId + " UCnews News"));
        expected.sort(null);
        assertEquals(expected, names);
    }
}
