/*
 * Counts app launches in its own preferences file and records the launch time so callers can ask
 * how long the app has run.
 */
package lv.synelor.cvibe.app.service;

import android.content.Context;

import lv.synelor.cvibe.util.storage.KeyValueStorage;
import lv.synelor.cvibe.util.storage.PreferencesStorage;

public class Statistics {

    private static final String KEY_LAUNCH_COUNT = "launch_count";

    private Context mContext;
    private KeyValueStorage mStorage;
    private long mLaunchTime;


    public Statistics(Context pContext) {
        mContext = pContext;
        mStorage = new PreferencesStorage(mContext, getClass().getSimpleName().toLowerCase());
    }


    public void onApplicationLaunch() {
        mStorage.putInt(KEY_LAUNCH_COUNT, getLaunchCount() + 1);
        mLaunchTime = System.currentTimeMillis();
    }

    public int getLaunchCount() {
        return mStorage.getInt(KEY_LAUNCH_COUNT, 0);
    }

    /**
     * Measured from the last onApplicationLaunch call, which App.onCreate makes once per process
     * start.
     */
    public long getRunningTime() {
        return System.currentTimeMillis() - mLaunchTime;
    }
}
