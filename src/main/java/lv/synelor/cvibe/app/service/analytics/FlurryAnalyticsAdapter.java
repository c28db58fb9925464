/*
 * Sends analytics to Flurry: the constructor configures and starts the agent, activity create and
 * destroy open and close a session, and resume and pause are left to the superclass.
 */
package lv.synelor.cvibe.app.service.analytics;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.concurrent.TimeUnit;

public class FlurryAnalyticsAdapter extends SimpleAnalyticsAdapter {

   private String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

   public FlurryAnalyticsAdapter(Context pContext) {
      FlurryAgent.setLogEnabled(false);
      FlurryAgent.init(pContext, FLURRY_API_KEY);
      // Coming back within 40 seconds (40000 ms) of leaving continues the same session instead of
      // starting a new one.
      FlurryAgent.setContinueSessionMillis(TimeUnit.SECONDS.toMillis(40));
   }

   @Override
   public void onActivityCreate(Activity pActivity) {
      FlurryAgent.onStartSession(pActivity, FLURRY_API_KEY);
   }

   @Override
   public void onActivityDestroy(Activity pActivity) {
      FlurryAgent.onEndSession(pActivity);
   }

   @Override
   public void logEvent(AnalyticsEvent pEvent) {
      if (pEvent.getEventParams() == null) {
         FlurryAgent.logEvent(pEvent.getEventName());
      } else {
         FlurryAgent.logEvent(pEvent.getEventName(), pEvent.getEventParams());
      }
   }

}
