/*
 * Base for the units of work run by HandlerService. It keeps the Context it was built with and
 * offers helpers for that Context's ContentResolver and for app-local broadcasts, which subclasses
 * use to report results. handle is called on the service's worker thread.
 */
package lv.synelor.cvibe.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class IntentHandler
{
    private Context mContext;

    protected IntentHandler(Context context) {
        this.mContext = context;
    }

    protected Context getContext() {
        return this.mContext;
    }

    protected ContentResolver getContentResolver() {
        return this.mContext.getContentResolver();
    }

    protected void sendLocalBroadcast(Intent intent) {
        // LocalBroadcastManager delivers only to receivers registered within this app's process.
        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
    }

    /**
     * Handle given intent
     * @param intent
     */
    public abstract void handle(Intent intent);
}
