/*
 * Application subclass that sets up crash reporting and the Parse backend, then keeps one shared
 * instance per service in a map keyed by class, reached through App.from and getService. The order
 * in onCreate matters: Parse is initialized before UserContentManager is built, because its
 * constructor starts a thread that saves the Parse installation. Services are registered before
 * Statistics is fetched from the map.
 */
package lv.synelor.cvibe.app;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.parse.Parse;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

import lv.synelor.cvibe.app.service.Statistics;
import lv.synelor.cvibe.app.service.UserContentManager;
import lv.synelor.cvibe.app.service.analytics.AnalyticsAdapter;
import lv.synelor.cvibe.app.service.analytics.FlurryAnalyticsAdapter;
import lv.synelor.cvibe.parse.ApplicationKeysProvider;
import lv.synelor.cvibe.parse.HardcodeProvider;

public class App extends Application {

    private Map<Class<?>, Object> mServices = new HashMap<>();

    /**
     * Casts the application context, so this works only while this class is the declared
     * application.
     */
    public static App from(Context context) {
        return (App) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        prepareParse();
        onRegisterServices();
        getService(Statistics.class).onApplicationLaunch();
        LocalReminderBroadcastReceiver.scheduleReminder(this);
    }

    protected void onRegisterServices() {
        registerService(Picasso.class, Picasso.with(this));
        registerService(Statistics.class, new Statistics(this));
        registerService(AnalyticsAdapter.class, new FlurryAnalyticsAdapter(this));
        registerService(UserContentManager.class, new UserContentManager(this));
    }

    protected void registerService(Class<?> piClass, Object pService) {
        mServices.put(piClass, pService);
    }

    /**
     * Looks up by the exact class given at registration: getService(AnalyticsAdapter.class)
     * returns the Flurry adapter, while getService(FlurryAnalyticsAdapter.class) returns null.
     */
    public <T> T getService(Class<T> pServiceClass) {
        return (T) mServices.get(pServiceClass);
    }

    private void prepareParse() {
        ApplicationKeysProvider keysProvider = new HardcodeProvider();
        Parse.initialize(this, keysProvider.getApplicationId(this), keysProvider.getClientKey(this));
    }

}
