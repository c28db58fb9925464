/*
 * Hosts a ChannelFragment for one channel and fades in the toolbar and status bar as the
 * fragment's list scrolls. The channel arrives either as a parcelled Channel through show or as an
 * id through intent, and showFragment passes whichever is present to the fragment. The fragment
 * reports its accumulated scroll through onScroll. onScroll turns it into a toolbar background
 * alpha and, on Lollipop and later, a status bar colour. The alpha is saved with the instance
 * state and reapplied in onCreate.
 */
package lv.synelor.cvibe.ui.channel;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import lv.synelor.cvibe.R;
import lv.synelor.cvibe.model.Channel;
import lv.synelor.cvibe.ui.shared.BaseActivity;
import lv.synelor.cvibe.ui.util.ToolbarHelper;

public class ChannelActivity extends BaseActivity implements ChannelFragment.VideoScrollCallback {

    private static final String FRAGMENT_TAG = "fragment";

    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_CHANNEL_ID = "channel_id";

    private static final String KEY_AB_ALPHA = "ab_alpha";

    private final ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();

    /**
     * Toolbar background alpha in 0..255, starting at 0 (fully transparent). It is kept in a field
     * so it survives recreation.
     */
    private int mActionBarAlpha;

    private Toolbar mToolbar;

    public static void show(final Context context, final Channel channel) {
        final Intent intent = new Intent(context, ChannelActivity.class);
        intent.putExtra(KEY_CHANNEL, channel);
        context.startActivity(intent);
    }

    public static Intent intent(final Context context, final String cid) {
        final Intent intent = new Intent(context, ChannelActivity.class);
        intent.putExtra(KEY_CHANNEL_ID, cid);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the one already added, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            showFragment();
        } else {
            mActionBarAlpha = savedInstanceState.getInt(KEY_AB_ALPHA);
        }

        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        ToolbarHelper.setupDefaultLook(this, mToolbar);
        // Applies the restored alpha at once, because the fragment reports no scroll until the
        // list actually moves.
        mToolbar.getBackground().setAlpha(mActionBarAlpha);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void showFragment() {
        final Channel channel = getChannel();
        Fragment fragment;
        if (channel == null) {
            fragment = ChannelFragment.newInstance(getChannelId());
        } else {
            fragment = ChannelFragment.newInstance(channel);
        }
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragment, FRAGMENT_TAG);
        transaction.commit();
    }

    @Override
    public void onScroll(final int scrollY) {
        final int maxScrollY = getResources().getDimensionPixelSize(R.dimen.max_channel_actionbar_alpha_scroll);
        // Scrolls past the limit clamp to 1 and below 0 to 0. For example, a limit of 200 px and
        // scrollY 100 give fraction 0.5 and alpha (int)(255 * 0.5) = 127.
        final float fraction = (float)Math.max(0, Math.min(scrollY, maxScrollY)) / (float)maxScrollY;
        final int alpha = (int)(0xFF * fraction);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blends from opaque black at the top of the list to the theme's dark primary colour
            // at the scroll limit, in step with the toolbar fade.
            final int color = (int)mArgbEvaluator.evaluate(
                    fraction,
                    0xFF000000,
                    getResources().getColor(R.color.color_primary_dark));
            getWindow().setStatusBarColor(color);
        }

        // The clamped fraction already puts alpha in 0..255. This keeps the stored value in that
        // range regardless.
        mActionBarAlpha = Math.max(Math.min(0xFF, alpha), 0x0);
        mToolbar.getBackground().setAlpha(mActionBarAlpha);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {

            // The Up arrow behaves like Back, returning to whichever screen started this one
            // rather than to a fixed parent.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_AB_ALPHA, mActionBarAlpha);
    }

    private Channel getChannel() {
        return getIntent().getParcelableExtra(KEY_CHANNEL);
    }

    private String getChannelId() {
        return getIntent().getStringExtra(KEY_CHANNEL_ID);
    }
}
