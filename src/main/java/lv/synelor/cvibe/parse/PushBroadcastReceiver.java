/*
 * Handles taps on Parse push notifications. It parses the JSON in the "com.parse.Data" extra and,
 * if it holds a non-empty "channelId", opens that channel's screen. Any failure falls back to the
 * feed screen: a missing extra, malformed JSON, or an absent or empty channelId. Either way the
 * chosen activity is started as the only entry of a fresh task.
 */
package lv.synelor.cvibe.parse;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import lv.synelor.cvibe.ui.channel.ChannelActivity;
import lv.synelor.cvibe.ui.feed.FeedActivity;

import org.json.JSONObject;

public class PushBroadcastReceiver extends ParsePushBroadcastReceiver
{
    private static final String LOGTAG = PushBroadcastReceiver.class.getSimpleName();

    /* begin: overridden methods */

    @Override
    public void onPushOpen(Context context, Intent intent) {
        Intent aintent;

        try {
            String sdata = intent.getExtras().getString("com.parse.Data");
            JSONObject jdata = new JSONObject(sdata);

            String cid = jdata.getString("channelId");
            // JSONObject.getString throws when the key is absent, and this check rejects an empty
            // value. Both cases end in the catch block.
            if (TextUtils.isEmpty(cid)) {
                throw new Exception("Invalid push notification, cid is null");
            }

            aintent = ChannelActivity.intent(context.getApplicationContext(), cid);
        } catch (Exception exc) {
            Log.e(LOGTAG, "Error opening push notification", exc);
            aintent = new Intent(context, FeedActivity.class);
        }

        // NEW_TASK is needed because a receiver's Context is not an Activity. Paired with
        // CLEAR_TASK, it clears any existing task, so the opened screen becomes the root of the
        // back stack.
        aintent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(aintent);
    }

    /* end: overridden methods */
}
