/*
 * Keeps two per-user channel sets in preferences: channels hidden from the feed, keyed by
 * Channel.getId, and channels subscribed to push notifications, keyed by Channel.getOriginalId.
 * Each set is loaded lazily into memory, changed in place by the setters, and written back whole
 * after a real change, with an analytics event logged for it. Push subscriptions go to Parse in
 * the background; on construction a worker thread saves the Parse installation and then
 * re-subscribes every stored channel, so the server side matches the local list.
 */
package lv.synelor.cvibe.app.service;

import android.content.Context;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.util.HashSet;
import java.util.Set;

import lv.synelor.cvibe.app.App;
import lv.synelor.cvibe.app.service.analytics.AnalyticsAdapter;
import lv.synelor.cvibe.app.service.analytics.AnalyticsEvent;
import lv.synelor.cvibe.model.Channel;
import lv.synelor.cvibe.util.storage.KeyValueStorage;
import lv.synelor.cvibe.util.storage.PreferencesStorage;

public class UserContentManager {

    private static final String KEY_FILTERED_CHANNELS = "filtered_channels";
    private static final String KEY_SUBSCRIBED_CHANNELS = "subscribed_channels";

    private static final String LOG_TAG = UserContentManager.class.getSimpleName();

    private Context mContext;

    private Set<String> mFilteredChannelsIds;
    private Set<String> mSubscribedChannels;

    private KeyValueStorage mStorage;

    public UserContentManager(Context pContext) {
        // Keeps the application context, since this object lives as long as the app.
        mContext = pContext.getApplicationContext();
        mStorage = new PreferencesStorage(pContext, getClass().getSimpleName().toLowerCase());
        // Runs off the calling thread because save blocks on the network; a failed save is ignored
        // and re-subscribing still runs.
        new Thread(){
            @Override
            public void run() {
                try {
                    ParseInstallation.getCurrentInstallation().save();
                } catch (ParseException e) {;}
                resubscribe();
            }

        }.start();
    }

    /**
     * Returns the cached live set, so changes made through the setters are visible to earlier
     * callers.
     */
    public Set<String> getFilteredChannelsIds() {
        if (mFilteredChannelsIds == null) {
            mFilteredChannelsIds = loadFilteredIds();
        }
        return mFilteredChannelsIds;
    }

    public Set<String> getSubscribedChannels() {
        if (mSubscribedChannels == null) {
            mSubscribedChannels = loadSubscibedChannels();
        }
        return mSubscribedChannels;
    }

    public void setChannelFiltered(final Channel pChannel, boolean pFiltered) {
        Set<String> ids = getFilteredChannelsIds();
        String channelId = pChannel.getId();
        // add or remove returns false when nothing changed, such as filtering an already filtered
        // channel, which skips both the event and the write.
        boolean result = pFiltered ? ids.add(channelId) : ids.remove(channelId);
        if (result) {
            // Filtering a channel out of the feed is logged as ChannelUnsubscribe, unfiltering as
            // ChannelSubscribe.
            App.from(mContext).getService(AnalyticsAdapter.class).logEvent( new AnalyticsEvent.Builder(pFiltered?"ChannelUnsubscribe":"ChannelSubscribe").addParam("title", pChannel.getName()).build() );
            store(KEY_FILTERED_CHANNELS, ids);
        }
    }

    public void setChannelSubscribed(Channel pChannel, boolean pSubscribed) {
        Set<String> ids = getSubscribedChannels();
        String channelId = pChannel.getOriginalId();
        boolean result = pSubscribed ? ids.add(channelId) : ids.remove(channelId);
        if (result) {
            // The Parse call is made only after the local set changed, so a repeated subscribe
            // sends nothing.
            if (pSubscribed) {
                subscribe(channelId);
            } else {
                unsubscribe(channelId);
            }
            App.from(mContext).getService(AnalyticsAdapter.class).logEvent( new AnalyticsEvent.Builder(pSubscribed?"ChannelSubscribeToNotification":"ChannelUnSubscribeFromNotification").addParam("title", pChannel.getName()).build() );
            store(KEY_SUBSCRIBED_CHANNELS, ids);
        }
    }

    public boolean isSubscribed(Channel pChannel) {
        return getSubscribedChannels().contains(pChannel.getOriginalId());
    }

    private Set<String> loadFilteredIds() {
        return mStorage.getStringSet(KEY_FILTERED_CHANNELS, new HashSet<String>());
    }

    private Set<String> loadSubscibedChannels() {
        return mStorage.getStringSet(KEY_SUBSCRIBED_CHANNELS, new HashSet<String>());
    }

    /**
     * An empty set removes the key rather than storing it; the next load then falls back to a new
     * empty HashSet.
     */
    private void store(String pKey, Set<String> pSetValue) {
        if (pSetValue == null || pSetValue.isEmpty()) {
            mStorage.remove(pKey);
        } else {
            mStorage.putStringSet(pKey, pSetValue);
        }
    }

    private void subscribe(final String pChannelId) {
        // The callback only logs the outcome; on failure the channel stays in the local set and is
        // tried again by resubscribe on the next construction.
        ParsePush.subscribeInBackground(pChannelId, new SaveCallback() {
            @Override
            public void done(ParseException pE) {
                if (pE == null) {
                    App.from(mContext).getService(AnalyticsAdapter.class).logEvent( new AnalyticsEvent("DidRegisterForNotifications") );
                    Log.d(LOG_TAG, pChannelId + " subscribed for push");
                } else {
                    App.from(mContext).getService(AnalyticsAdapter.class).logEvent( new AnalyticsEvent("DidFailToRegisterForNotifications") );
                    Log.e(LOG_TAG, "Failed to subscribe for push. cid: " + pChannelId, pE);
                }
            }
        });
    }

    private void unsubscribe(final String pChannelId) {
        ParsePush.unsubscribeInBackground(pChannelId, new SaveCallback() {
            @Override
            public void done(ParseException pE) {
                if (pE == null) {
                    App.from(mContext).getService(AnalyticsAdapter.class).logEvent( new AnalyticsEvent("DidUnRegisterFromNotifications") );
                    Log.d(LOG_TAG, pChannelId + " unsubscribed from push");
                } else {
                    App.from(mContext).getService(AnalyticsAdapter.class).logEvent( new AnalyticsEvent("DidFailToUnRegisterFromNotifications") );
                    Log.e(LOG_TAG, "Failed to unsubscribe from push. cid: " + pChannelId, pE);
                }
            }
        });
    }

    private void resubscribe() {
        // Reads storage directly instead of the cached set, and calls subscribe for each id even
        // if Parse already has it.
        Set<String> subscribed = loadSubscibedChannels();
        for (String pChannelId : subscribed) {
            subscribe(pChannelId);
        }
    }

}
