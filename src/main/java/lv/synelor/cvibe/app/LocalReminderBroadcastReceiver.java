/*
 * Posts a local notification that opens the feed with a random reminder message, and schedules
 * that broadcast six days ahead. scheduleReminder arms a one-shot alarm, and onReceive builds the
 * notification when it fires. onReceive arms no further alarm, so the next reminder depends on
 * scheduleReminder being called again, as App.onCreate does on each launch.
 */
package lv.synelor.cvibe.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;
import java.util.Random;

import lv.synelor.cvibe.R;
import lv.synelor.cvibe.ui.feed.FeedActivity;

public class LocalReminderBroadcastReceiver extends BroadcastReceiver {

    /**
     * Fixed id, so a new reminder replaces one still shown instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1337;
    public static final String LAUNCHER_LOCAL_REMINDER = LocalReminderBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context pContext, Intent pIntent) {

        Intent intent = new Intent(pContext, FeedActivity.class);
        intent.putExtra(FeedActivity.KEY_LAUNCHER, LAUNCHER_LOCAL_REMINDER);
        // The extra tells FeedActivity the launch came from this reminder; the flags start a fresh
        // task with the feed as its only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(pContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String[] messages = pContext.getResources().getStringArray(R.array.reminder_messages);
        // Picks an index from 0 to length-1; an empty reminder_messages array would make nextInt
        // throw.
        String randomMessage = messages[ new Random().nextInt(messages.length) ];

        Notification n = new NotificationCompat.Builder(pContext)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle( pContext.getString(R.string.app_name) )
                .setContentText(randomMessage)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager notificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, n);
    }

    static void scheduleReminder(Context pContext) {
        Intent intent = new Intent(pContext, LocalReminderBroadcastReceiver.class);
        // FLAG_CANCEL_CURRENT cancels the previous pending intent, so each launch pushes the
        // reminder out: scheduling on day 1 fires on day 7, but relaunching on day 4 moves it to
        // day 10.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(pContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, 6);

        AlarmManager alarmManager = (AlarmManager) pContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }
}
