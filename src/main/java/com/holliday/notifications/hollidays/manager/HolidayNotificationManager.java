/*
 * Schedules yearly holiday notifications through AlarmManager and posts them from a nested
 * receiver. OnPause sets one wake-up alarm per holiday at its next 10:00 occurrence, and OnResume
 * cancels those same alarms, so they are pending only while the app is away from the front. Each
 * alarm's PendingIntent carries the holiday index and the large icon's resource name and type.
 * HolidayReceiver reads these back and builds the notification from the parallel arrays. Request
 * code and notification id are both HOLIDAY_NOTIF_ID_BASE plus the index, which keeps the holidays
 * apart.
 */
package com.holliday.notifications.hollidays.manager;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.landetor.template.MainActivity;
import com.landetor.template.R;

import java.util.Calendar;

/**
 * Schedules one notification per yearly holiday while the app is in the background (OnPause) and
 * cancels them while it is in front (OnResume).
 */
public class HolidayNotificationManager {

    // Month (Calendar constant), day, title and text of each holiday, in the same order.
    static final int[] HOLIDAY_MONTHS = {Calendar.JANUARY, Calendar.FEBRUARY, Calendar.OCTOBER, Calendar.DECEMBER};
    /**
     * All four arrays must have the same length, because loops and the receiver's bounds check
     * take it from HOLIDAY_MONTHS alone.
     */
    static final int[] HOLIDAY_DAYS = {1, 14, 31, 25};
    static final int[] HOLIDAY_TITLES = {R.string.holiday_new_year_title, R.string.holiday_valentines_title,
            R.string.holiday_halloween_title, R.string.holiday_christmas_title};
    static final int[] HOLIDAY_TEXTS = {R.string.holiday_new_year_text, R.string.holiday_valentines_text,
            R.string.holiday_halloween_text, R.string.holiday_christmas_text};

    /**
     * Base for both the alarm request codes and the notification ids: holiday i uses base + i.
     */
    static final int HOLIDAY_NOTIF_ID_BASE = 75100;
    static final String EXTRA_HOLIDAY_INDEX = "holiday_index";
    static final String EXTRA_ICON_NAME = "holiday_icon_name";
    static final String EXTRA_ICON_RES_TYPE = "holiday_icon_res_type";

    private Context context;
    private String iconName, iconResType;

    public HolidayNotificationManager(Context context, String iconName, String iconResType) {
        this.context = context;
        this.iconName = iconName;
        this.iconResType = iconResType;
    }

    /**
     * Rebuilding the PendingIntent with the same request code and target finds the scheduled one,
     * since extras don't count in that match. It is cancelled at the AlarmManager and then itself.
     */
    public void OnResume() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < HOLIDAY_MONTHS.length; i++) {
            PendingIntent pendingIntent = ReturnAlarmPendingIntent(i);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    public void OnPause() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < HOLIDAY_MONTHS.length; i++) {
            // Setting an alarm for an equal PendingIntent replaces the earlier one, so repeated
            // pauses leave one alarm per holiday. The system may deliver a set() alarm somewhat
            // late.
            alarmManager.set(AlarmManager.RTC_WAKEUP, ReturnNextOccurrence(i), ReturnAlarmPendingIntent(i));
        }
    }

    // The next occurrence of the holiday at 10:00; this year's if it is still ahead, else next year's.
    private long ReturnNextOccurrence(int index) {
        Calendar now = Calendar.getInstance();
        // Starts from the current time, so the year and time zone are today's; only month, day and
        // time are overwritten.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, HOLIDAY_MONTHS[index]);
        calendar.set(Calendar.DAY_OF_MONTH, HOLIDAY_DAYS[index]);
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: on 20 February, 14 February 10:00 has passed, so next year's date is used. On
        // 14 February at 09:00, today's 10:00 is kept. Exactly at 10:00:00.000 it rolls to next
        // year, because after() is strict.
        if (!calendar.after(now))
            calendar.add(Calendar.YEAR, 1);
        return calendar.getTimeInMillis();
    }

    private PendingIntent ReturnAlarmPendingIntent(int index) {
        Intent intent = new Intent(context, HolidayReceiver.class);
        intent.putExtra(EXTRA_HOLIDAY_INDEX, index);
        intent.putExtra(EXTRA_ICON_NAME, iconName);
        intent.putExtra(EXTRA_ICON_RES_TYPE, iconResType);
        // FLAG_UPDATE_CURRENT puts the latest icon extras on an existing PendingIntent;
        // FLAG_IMMUTABLE keeps others from altering its intent.
        return PendingIntent.getBroadcast(context, HOLIDAY_NOTIF_ID_BASE + index, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Posts the holiday notification named by the alarm extras; a tap opens MainActivity.
     */
    public static class HolidayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without the extra gives -1, which the bounds check then drops.
            int index = intent.getIntExtra(EXTRA_HOLIDAY_INDEX, -1);
            if (index < 0 || index >= HOLIDAY_MONTHS.length)
                return;
            try {
                int iconID = context.getResources().getIdentifier(intent.getStringExtra(EXTRA_ICON_NAME),
                        intent.getStringExtra(EXTRA_ICON_RES_TYPE), context.getPackageName());

                Intent resultIntent = new Intent(context, MainActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Uses the same request code as the alarm, but an activity PendingIntent does not
                // clash with a broadcast one. FLAG_ONE_SHOT lets it fire only once.
                PendingIntent contentIntent = PendingIntent.getActivity(context, HOLIDAY_NOTIF_ID_BASE + index,
                        resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.freemusic.topringtones")
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.small_image)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconID))
                        .setColor(Color.parseColor("#792679"))
                        .setContentTitle(context.getString(HOLIDAY_TITLES[index]))
                        .setContentText(context.getString(HOLIDAY_TEXTS[index]))
                        .setContentIntent(contentIntent)
                        .setChannelId("com.freemusic.topringtones");
                // Used below Android O; from O on, the channel's own settings decide the sound.
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Created on every delivery; creating a channel id that already exists doesn't
                    // reset the user's changes to it.
                    NotificationChannel channel = new NotificationChannel("com.freemusic.topringtones",
                            "com.freemusic.topringtones", NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                }
                // One id per holiday, so a repeat of the same holiday replaces its notification
                // instead of stacking a second one.
                notificationManager.notify(HOLIDAY_NOTIF_ID_BASE + index, builder.build());
            } catch (Exception e) {
            }
        }
    }
}
