/*
 * Runs the feed screen together with a channel filter drawer. onCreate finds the drawer fragment
 * in the layout, sets it up against the drawer container and logs a launch that came from a local
 * reminder. The drawer's callbacks do three things: picking a channel opens it, toggling a
 * subscription marks the filter as changed, and closing the drawer sends one local
 * ACTION_CHANNELS_FILTER_UPDATE broadcast when that mark is set. FeedFragment listens for that
 * broadcast and reloads its list. Back closes an open drawer before it leaves the screen.
 */
package lv.synelor.cvibe.ui.feed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;

import lv.synelor.cvibe.R;
import lv.synelor.cvibe.app.App;
import lv.synelor.cvibe.app.LocalReminderBroadcastReceiver;
import lv.synelor.cvibe.app.service.analytics.AnalyticsAdapter;
import lv.synelor.cvibe.app.service.analytics.AnalyticsEvent;
import lv.synelor.cvibe.model.Channel;
import lv.synelor.cvibe.ui.channel.ChannelActivity;
import lv.synelor.cvibe.ui.feed.drawer.ChannelsDrawerFragment;
import lv.synelor.cvibe.ui.shared.BaseActivity;

public class FeedActivity extends BaseActivity implements ChannelsDrawerFragment.ChannelsDrawerListener {

    /**
     * Intent extra naming what launched the activity. onCreate compares it with the local reminder
     * launcher value.
     */
    public static final String KEY_LAUNCHER = "lv.synelor.cvibe.feed.launcher";

    /**
     * Local broadcast action sent after the channel filter changed. FeedFragment registers for it
     * and starts a clean reload.
     */
    public static final String ACTION_CHANNELS_FILTER_UPDATE = "lv.synelor.cvibe.channels.filter.update";

    private ChannelsDrawerFragment mChannelsDrawerFragment;
    /**
     * Set by subscription toggles and cleared when the drawer closes. Several toggles made while
     * the drawer is open therefore produce only one broadcast.
     */
    private boolean mChannelsFilterChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        mChannelsDrawerFragment = (ChannelsDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.channels_drawer);
        mChannelsDrawerFragment.setUp(R.id.channels_drawer, (DrawerLayout) findViewById(R.id.drawer_container));

        if (LocalReminderBroadcastReceiver.LAUNCHER_LOCAL_REMINDER.equals(getIntent().getStringExtra(KEY_LAUNCHER))) {
            App.from(this).getService(AnalyticsAdapter.class).logEvent(new AnalyticsEvent("LaunchedFromLocalNotification"));
            // Removing the extra means that a later onCreate reading this same intent does not log
            // the launch a second time.
            getIntent().removeExtra(KEY_LAUNCHER);
        }
        getSupportActionBar().setTitle(R.string.feed);
    }

    @Override
    public void onChannelSelected(Channel channel) {
        App.from(this).getService(AnalyticsAdapter.class)
                .logEvent(new AnalyticsEvent.Builder("ChannelSelectedFromFilters").addParam("title", channel.getName()).build());
        ChannelActivity.show(this, channel);
        mChannelsDrawerFragment.closeDrawer();
    }

    @Override
    public void onChannelSubscribeChange() {
        // Do not spam channels list
        mChannelsFilterChanged = true;
    }

    @Override
    public void onDrawerClosed() {
        // Channels filter was changed, send global event to refresh films list.
        if (mChannelsFilterChanged) {
            mChannelsFilterChanged = false;
            // The broadcast goes only through LocalBroadcastManager, so it stays inside the app
            // process.
            LocalBroadcastManager.getInstance(FeedActivity.this).sendBroadcast(new Intent(ACTION_CHANNELS_FILTER_UPDATE));
        }
    }

    @Override
    public void onBackPressed() {
        // Back button should close the drawer, if it is visible.
        if (mChannelsDrawerFragment.isDrawerOpen()) {
            mChannelsDrawerFragment.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

}
