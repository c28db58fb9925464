/*
 * Runs an unconstrained query on the Parse "Channel" class, converts the rows to Channel models
 * and reports by local broadcast. The reply's action is either SUCCESS or FAILED. Its extras
 * always echo the request extras under KEY_REQUEST, so receivers can match replies to requests.
 * The channel list is present only on success. Contract holds the Bundle layout so that senders
 * and receivers use the same keys.
 */
package lv.synelor.cvibe.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import lv.synelor.cvibe.model.Channel;
import lv.synelor.cvibe.parse.convert.ChannelConverter;

public class ListChannelsHandler extends IntentHandler
{
    public static final String RESULT_ACTION_SUCCESS = "lv.synelor.cvibe.handler.channels.list.success";
    public static final String RESULT_ACTION_FAILED  = "lv.synelor.cvibe.handler.channels.list.failed";

    public static final String KEY_REQUEST   = "lv.synelor.cvibe.handler.channels.list.request";
    public static final String KEY_CHANNELS  = "lv.synelor.cvibe.handler.channels.list.channels";

    private static final String LOGTAG = ListChannelsHandler.class.getSimpleName();

    public ListChannelsHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(Intent intent) {
        Intent result = new Intent();
        Bundle data = new Bundle();

        try {
            // find() blocks on the network. That is acceptable here because handle runs on
            // HandlerService's worker thread.
            ParseQuery query = new ParseQuery("Channel");

            List<ParseObject> pchannels = query.find();
            ArrayList<Channel> channels = ChannelConverter.convert(pchannels);

            result.setAction(RESULT_ACTION_SUCCESS);
            Contract.setChannels(data, channels);

        } catch (Exception exc) {
            Log.e(LOGTAG, "Unable to get channels list", exc);
            result.setAction(RESULT_ACTION_FAILED);
        }

        // Set after the try/catch so both outcomes carry the request. It is null when the request
        // Intent had no extras.
        Contract.setRequest(data, intent.getExtras());
        result.putExtras(data);

        this.sendLocalBroadcast(result);
    }

    public static final class Contract {
        public static void setChannels(Bundle dest, ArrayList<Channel> channels) {
            dest.putParcelableArrayList(KEY_CHANNELS, channels);
        }
        public static void setRequest(Bundle dest, Bundle request) {
            dest.putBundle(KEY_REQUEST, request);
        }
        public static ArrayList<Channel> getChannels(Bundle dest) {
            // Returns null for a null Bundle, and also for a FAILED reply, where KEY_CHANNELS was
            // never set.
            return dest == null ? null : dest.<Channel>getParcelableArrayList(KEY_CHANNELS);
        }
        public static Bundle getRequest(Bundle dest) {
            return dest == null ? null : dest.getBundle(KEY_REQUEST);
        }
    }
}
