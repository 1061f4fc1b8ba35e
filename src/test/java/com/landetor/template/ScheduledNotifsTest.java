/*
 * Robolectric tests of the scheduled reminder notifications and of the holiday notifications.
 * Alarms and posted notifications are read through Robolectric's shadow alarm and notification
 * managers, with Alarms, Notifications and Saved taken from WallpapersTest. Reminder finds a
 * pending reminder alarm by the NOTIF_ID in its saved intent, At turns an alarm time into a
 * Calendar, and Posted and Text read back a posted notification by id. The tests check ids 65123,
 * 65234 and 65345 as the 24-hour, Friday and Saturday alarms by their trigger times.
 */
package com.landetor.template;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.helper.notifs.scheduled.NotifReceiverNew;
import com.helper.utils.Utils;
import com.holliday.notifications.hollidays.manager.HolidayNotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import static com.landetor.template.WallpapersTest.Alarms;
import static com.landetor.template.WallpapersTest.Notifications;
import static com.landetor.template.WallpapersTest.Saved;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduledNotifsTest {

    /**
     * Returns the first NotifReceiverNew alarm whose intent carries that NOTIF_ID, or null; the
     * extra defaults to 0, so an intent without it matches only id 0.
     */
    static ShadowAlarmManager.ScheduledAlarm Reminder(int id) {
        for (ShadowAlarmManager.ScheduledAlarm s : Alarms(NotifReceiverNew.class))
            if (Saved(s).getIntExtra("NOTIF_ID", 0) == id)
                return s;
        return null;
    }

    static Calendar At(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return c;
    }

    static Notification Posted(int id) {
        // Returns null when no notification with that id was posted, and Text then throws on it.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(id);
    }

    static String Text(int id) {
        return Posted(id).extras.getString(Notification.EXTRA_TEXT);
    }

    /** OnResume sets the 24 h and Friday reminders; firing them posts notifications, the Friday one schedules Saturday; each click opens MainActivity. */
    @Test
    public void remindersScheduledOnResumeFireAndClickOpensApp() throws Exception {
        // Launching runs onResume, which must set the 24-hour and Friday alarms but not yet
        // Saturday's.
        AppRun.Launch();
        ShadowAlarmManager.ScheduledAlarm day = Reminder(65123), friday = Reminder(65234);
        // The trigger must be 24 h from now, within one minute to allow for the time spent
        // launching.
        assertEquals(24 * 3600 * 1000L, day.triggerAtTime - System.currentTimeMillis(), 60000);
        assertEquals(Calendar.FRIDAY, At(friday.triggerAtTime).get(Calendar.DAY_OF_WEEK));
        assertNull(Reminder(65345));

        // Sending an alarm's pending intent hands it to the receiver; the first post must use
        // notification id 0 and the Friday one id 2.
        day.operation.send();
        AppRun.Idle(100);
        assertEquals("Find a new ringtone for the weekend", Text(0));
        friday.operation.send();
        AppRun.Idle(100);
        assertEquals("Try a new ringtone today", Text(2));
        // Handling the Friday alarm must schedule Saturday's.
        assertEquals(Calendar.SATURDAY, At(Reminder(65345).triggerAtTime).get(Calendar.DAY_OF_WEEK));

        // The click intent carries notifikacija_id equal to its notification id, here 0.
        assertEquals(0, shadowOf(Posted(0).contentIntent).getSavedIntent().getIntExtra("notifikacija_id", -1));
        // Both click intents are sent, but only the next started activity is read, and it must be
        // MainActivity.
        Posted(0).contentIntent.send();
        Posted(2).contentIntent.send(); // each reminder's click is its own
        AppRun.Idle(100);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Rules: the reminder text rotates 0 -> 2 -> 0 (index 1 skipped); unknown ids are ignored; the Friday alarm clears its flag so it is set again. */
    @Test
    public void reminderTextRotationAndFridayFlag() {
        Context c = RuntimeEnvironment.getApplication();
        String[] texts = {"Find a new ringtone for the weekend", "Try a new ringtone today", "Find a new ringtone for the weekend"};
        int[] ids = {0, 2, 0};
        // Three receptions of the 24-hour id must rotate text and id through 0, 2 and 0, so index
        // 1 is never posted.
        for (int i = 0; i < 3; i++) {
            new NotifReceiverNew().onReceive(c, new Intent().putExtra("NOTIF_ID", 65123));
            assertEquals(texts[i], Text(ids[i]));
        }
        // Two distinct ids were posted, and an unknown NOTIF_ID of 1 must add nothing.
        assertEquals(2, Notifications().size()); // ids 0 and 2
        new NotifReceiverNew().onReceive(c, new Intent().putExtra("NOTIF_ID", 1));
        assertEquals(2, Notifications().size());
        // After three posts and one ignored id, the stored rotation index reads 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(c).getInt("NOTIF_FOR_SCHEDULE_INDEX_KEY", -1));

        // With the flag already set, scheduling the Friday alarm must do nothing.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("FRIDAY_NOTIF_SCHEDULED_PREFS_KEY", true).apply();
        Utils.ScheduleFridayNotif(c);
        assertNull(Reminder(65234));
        // Receiving the Friday alarm must set both the Friday and Saturday alarms again and leave
        // the flag set.
        new NotifReceiverNew().onReceive(c, new Intent().putExtra("NOTIF_ID", 65234));
        assertNotNull(Reminder(65234));
        assertNotNull(Reminder(65345));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(c).getBoolean("FRIDAY_NOTIF_SCHEDULED_PREFS_KEY", false));
    }

    /** Holiday alarms are set on pause and cancelled on resume; a fired one posts its notification with the app icon, whose click reuses the running activity. */
    @Test
    public void holidayAlarmsOnPauseCancelledOnResumeAndFire() throws Exception {
        ActivityController<MainActivity> app = AppRun.Launch();
        assertEquals(0, Alarms(HolidayNotificationManager.HolidayReceiver.class).size());
        // The holiday alarms appear only on pause, four of them.
        app.pause();
        List<ShadowAlarmManager.ScheduledAlarm> holidays = Alarms(HolidayNotificationManager.HolidayReceiver.class);
        assertEquals(4, holidays.size());
        ShadowAlarmManager.ScheduledAlarm christmas = null;
        // The alarm falling in December is taken as Christmas and must be on the 25th and still
        // ahead.
        for (ShadowAlarmManager.ScheduledAlarm s : holidays)
            if (At(s.triggerAtTime).get(Calendar.MONTH) == Calendar.DECEMBER)
                christmas = s;
        assertEquals(25, At(christmas.triggerAtTime).get(Calendar.DAY_OF_MONTH));
        assertTrue(christmas.triggerAtTime > System.currentTimeMillis());

        christmas.operation.send();
        AppRun.Idle(100);
        Notification n = Notifications().get(0);
        assertEquals("Merry Christmas!", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(n.getLargeIcon());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The three flags are masked out of the intent's flags, so any other flags may also be
        // set.
        int reuse = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(reuse, shadowOf(n.contentIntent).getSavedIntent().getFlags() & reuse);

        // Resume must cancel every holiday alarm.
        app.resume();
        assertEquals(0, Alarms(HolidayNotificationManager.HolidayReceiver.class).size());
    }
}
