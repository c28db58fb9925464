package lv.synelor.cvibe.ui.feed.drawer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

import lv.synelor.cvibe.R;
import lv.synelor.cvibe.app.App;
import lv.synelor.cvibe.app.service.UserContentManager;
import lv.synelor.cvibe.model.Channel;
import lv.synelor.cvibe.service.HandlerService;
import lv.synelor.cvibe.service.ListChannelsHandler;
import lv.synelor.cvibe.ui.shared.CommonLoadFragment;
import lv.synelor.cvibe.ui.util.DividerItemDecoration;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class ChannelsDrawerFragment extends CommonLoadFragment
        implements ChannelsDrawerAdapter.OnChannelClickListener {

    /**
     * Bundle key for the loaded channel list, so it survives recreation. It is read back in
     * onCreate.
     */
    public static final String KEY_CHANNELS = "channels";
    /**
     * Shared preference that tracks whether the user has opened the drawer manually.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    private ArrayList<Channel> mChannels;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mChannelsAdapter;
    private RecyclerView mChannelsView;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;

    private View mFragmentContainerView;

    /**
     * Mirrors PREF_USER_LEARNED_DRAWER and is flipped to true on the first manual open.
     */
    private boolean mUserLearnedDrawer;
    /**
     * True when the fragment was recreated from saved state. This stops setUp from opening the
     * drawer automatically again.
     */
    private boolean mFromSavedInstanceState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(PREF_USER_LEARNED_DRAWER, false);

        // A restored non-null list means no network request is sent below.
        if (savedInstanceState != null) {
            mFromSavedInstanceState = true;
            mChannels = savedInstanceState.getParcelableArrayList(KEY_CHANNELS);
        }
        // Receivers are registered before the request is sent, so the result broadcast always has
        // a receiver.
        registerForBroadcasts(
                ListChannelsHandler.RESULT_ACTION_SUCCESS,
                ListChannelsHandler.RESULT_ACTION_FAILED);
        // This runs before any view exists, so setState only records STATE_LOADING. onViewCreated
        // applies it later.
        if (mChannels == null) {
            HandlerService.sendRequestToHandler(getActivity(), ListChannelsHandler.class);
            setState(STATE_LOADING);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    /**
     * Supplies the list view that CommonLoadFragment places into its content container.
     */
    @Override
    public View createView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_channels_drawer, container, false);
        mChannelsView = (RecyclerView) view.findViewById(R.id.channels);
        mChannelsView.setHasFixedSize(true);
        mChannelsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mChannelsView.setItemAnimator(new DefaultItemAnimator());
        mChannelsView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // If channels were restored, the adapter is attached now. Otherwise onChannelList attaches
        // it once the list arrives.
        updateChannelsAdapter();
        return view;
    }

    /**
     * Returns false until setUp has been called.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The host activity's layout must already be set, and the activity must be an
        // ActionBarActivity for getActionBar.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is detached, when getActivity()
                // would be null.
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()

                ChannelsDrawerListener listener = getParentListener(ChannelsDrawerListener.class);
                if (listener != null) {
                    listener.onDrawerClosed();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // The preference is written only on the first manual open. Later opens skip the
                // write.
                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    private void updateChannelsAdapter() {
        // The adapter is built only once, around the mChannels list itself. Later loads must
        // refill that same list rather than replace it.
        if (mChannelsView != null && mChannels != null && mChannelsAdapter == null) {
            ChannelsDrawerAdapter channelsAdapter = new ChannelsDrawerAdapter(mChannelsView.getContext(), mChannels, this);
            // The RecyclerView and notifyDataSetChanged see the header wrapper, not the channel
            // adapter directly.
            mChannelsAdapter = new ChannelDrawerHeaderAdapter(channelsAdapter);
            mChannelsView.setAdapter(mChannelsAdapter);
        }
    }

    /**
     * Relies on setUp having created mDrawerToggle.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The toggle consumes the home item to open or close the drawer. Any other item falls through
     * to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Let the drawer toggle handle the item first.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    private ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onChannelClicked(Channel channel) {
        ChannelsDrawerListener listener = getParentListener(ChannelsDrawerListener.class);
        if (listener != null) {
            listener.onChannelSelected(channel);
        }
    }

    @Override
    public void onChannelSubscribeToggle(Channel channel) {
        UserContentManager userContentManager = App.from(getActivity()).getService(UserContentManager.class);

        Set<String> filtered = userContentManager.getFilteredChannelsIds();
        userContentManager.setChannelFiltered(channel, !filtered.contains(channel.getId()));
        ChannelsDrawerListener listener = getParentListener(ChannelsDrawerListener.class);
        if (listener != null) {
            listener.onChannelSubscribeChange();
        }
    }

    @Override
    protected void onHandlerResult(Intent intent) {
        super.onHandlerResult(intent);
        // Only the two actions registered in onCreate reach here.
        switch (intent.getAction()) {
            case ListChannelsHandler.RESULT_ACTION_SUCCESS:
                onChannelList(intent);
                break;
            case ListChannelsHandler.RESULT_ACTION_FAILED:
                showError(R.string.error_list_channel);
                break;
        }
    }

    private void onChannelList(Intent intent) {
        ArrayList<Channel> channels = ListChannelsHandler.Contract.getChannels(intent.getExtras());
        // A null or empty result counts as a failure. The error screen is shown and any previous
        // mChannels is kept.
        if (channels == null || channels.isEmpty()) {
            showError(R.string.error_list_channel);
            return;
        }
        // The list is refilled in place because an attached adapter holds this same list
        // reference.
        if (mChannels == null) {
            mChannels = new ArrayList<>(channels);
        } else {
            mChannels.clear();
            mChannels.addAll(channels);
        }
        // Sorted by name, ignoring case, so "alpha" comes before "Beta".
        Collections.sort(mChannels, new ChannelsComparator());
        updateChannelsAdapter();
        // On the first load the adapter was just created with the data. On later loads this
        // refreshes the existing adapter.
        if (mChannelsAdapter != null) {
            mChannelsAdapter.notifyDataSetChanged();
        }
        setState(STATE_CONTENT);
    }

    @Override
    public void onRetryClicked() {
        super.onRetryClicked();
        // Repeats the onCreate request. The receivers stay registered until onDestroy.
        HandlerService.sendRequestToHandler(getActivity(), ListChannelsHandler.class);
        setState(STATE_LOADING);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null when no list has loaded yet. In that case the recreated fragment requests the list
        // again.
        outState.putParcelableArrayList(KEY_CHANNELS, mChannels);
    }

    public interface ChannelsDrawerListener {

        void onDrawerClosed();

        void onChannelSelected(Channel channel);

        void onChannelSubscribeChange();
    }

    private static final class ChannelsComparator implements Comparator<Channel> {
        @Override
        public int compare(Channel lhs, Channel rhs) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }
}
