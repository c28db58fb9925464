/*
 * Background IntentService that sends each incoming Intent to one of three IntentHandler
 * instances, chosen by a class-name extra. sendRequestToHandler builds that Intent from a handler
 * class and an optional Bundle, then starts the service. onHandleIntent runs on the service's
 * worker thread: it looks the name up in a map filled in the constructor and calls handle.
 * Unknown, empty or missing names are ignored without a reply.
 */
package lv.synelor.cvibe.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class HandlerService extends IntentService
{
    /**
     * Extra that holds the target handler's fully qualified class name, as written by
     * sendRequestToHandler.
     */
    private static final String KEY_HANDLER_CLASS = "lv.synelor.cvibe.handler.service";

    private Map<String, IntentHandler> mHandlers;

    public HandlerService() {
        super(HandlerService.class.getSimpleName());

        // Handlers are keyed by Class.getName(), the same form sendRequestToHandler writes, and
        // each receives this service as its Context.
        this.mHandlers = new HashMap<String, IntentHandler>();
        this.mHandlers.put(ListChannelsHandler.class.getName(), new ListChannelsHandler(this));
        this.mHandlers.put(ListVideosHandler.class.getName(), new ListVideosHandler(this));
        this.mHandlers.put(ListSuggestionsHandler.class.getName(), new ListSuggestionsHandler(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            String pclass = intent.getStringExtra(KEY_HANDLER_CLASS);
            if (!TextUtils.isEmpty(pclass)) {

                IntentHandler handler = this.mHandlers.get(pclass);
                if (handler != null) {
                    handler.handle(intent);
                }
            }
        }
    }

    public static void sendRequestToHandler(Context context, Class<? extends IntentHandler> dest) {
        sendRequestToHandler(context, dest, null);
    }

    public static void sendRequestToHandler(Context context, Class<? extends IntentHandler> dest, Bundle data) {
        Intent intent = new Intent(context, HandlerService.class);
        intent.putExtra(KEY_HANDLER_CLASS, dest.getName());

        // Request extras are merged after the class name. A request key equal to KEY_HANDLER_CLASS
        // would replace the chosen handler.
        if (data != null) {
            intent.putExtras(data);
        }
        context.startService(intent);
    }

}
