/*
 * Schedules wake-up alarms that broadcast to NotifReceiverWallpapersCategory when each locked
 * wallpaper category reaches its unlock time. The IDs of scheduled alarms are stored in shared
 * preferences as a JSON list of integers. The constructor reads that list and cancels each alarm
 * in it, and SetAlarmsForCategoriesThatNeedToBeUnlocked then rebuilds and saves the set. Each
 * alarm uses the absolute category ID as its PendingIntent request code, both when it is set and
 * when it is cancelled.
 */
package com.helper.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.landetor.template.AppClass;
import com.landetor.wallpapers.models.WallapersCategoryModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.helper.notifs.wallpapers.NotifReceiverWallpapersCategory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class WallaperCategoryNotifsController {

    public static String SCHEDULED_WALLPAPER_NOTIF_IDS = "SCHEDULED_WALLPAPER_NOTIF_IDS";
    private Context context;
    private ArrayList<Integer> scheduledNotifsIntIDs;

    public WallaperCategoryNotifsController(Context context){
        this.context = context;
        Gson gson = new Gson();


        try {
            // Parse errors are swallowed here, and a null result falls back to an empty list
            // below, so a missing or corrupt preference just means no alarms get cancelled.
            scheduledNotifsIntIDs = gson.fromJson(AppClass.getSharedPreferences().getString(SCHEDULED_WALLPAPER_NOTIF_IDS, ""),
                    new TypeToken<ArrayList<Integer>>(){}.getType());
        }catch (Exception e){}

        if (scheduledNotifsIntIDs == null){
            scheduledNotifsIntIDs = new ArrayList<>();
        }

        // Cancels the saved alarms but leaves the stored list untouched; the list is only replaced
        // when the alarms are rescheduled.
        UnscheduleAllNotifs();
    }

    private void UnscheduleAllNotifs() {
        for (int notifID : scheduledNotifsIntIDs) {
            UnscheduleNotification(notifID);
        }
    }

    public void SetAlarmsForCategoriesThatNeedToBeUnlocked(Context context) {

        // Starts a fresh list so that only categories scheduled in this pass are saved at the end.
        scheduledNotifsIntIDs = new ArrayList<>();
        HashMap<Integer, WallapersCategoryModel> categories = Utils.ReturnFinalHashMapWallapersCategories(context);

        for (Integer key : categories.keySet()) {
            WallapersCategoryModel model = categories.get(key);

            // Locked categories are passed on; one whose wait has already run out gets unlocked
            // there instead of getting an alarm.
            if (!model.isCategoryUnlocked())
                ScheduleLocalNotifWallpaperCategoryUnlocked(model);

        }

        // save changes to list
        String scheduleNotifIDsJSON = new Gson().toJson(scheduledNotifsIntIDs);
        AppClass.getSharedPreferences().edit().putString(SCHEDULED_WALLPAPER_NOTIF_IDS, scheduleNotifIDsJSON).apply();
    }

    private int retunNotifID(WallapersCategoryModel model) {
        // Categories 7 and -7 both map to request code 7, so they share one alarm slot.
        return Math.abs(model.getCategoryID());
    }

    private void ScheduleLocalNotifWallpaperCategoryUnlocked(WallapersCategoryModel model) {

        int notifID = retunNotifID(model);

        Calendar calendar = Calendar.getInstance();

        // date & time check
        long remaininTimeMillisecondsUnlock = model.ReturnRemainingTimeUntilUnlock();

        // For example, 3,600,000 ms remaining sets the alarm one hour from now, while zero or a
        // negative value unlocks the category at once.
        if (remaininTimeMillisecondsUnlock > 0) {
            // need to add notification

            // add this notif ID to scheduled
            scheduledNotifsIntIDs.add(notifID);

            // set alarm
            calendar.setTimeInMillis(calendar.getTimeInMillis() + remaininTimeMillisecondsUnlock);
            SqueduleLocalNotification(calendar, notifID, model);

        } else {
            model.SetCategoryUnlocked();
        }
    }

    private void UnscheduleNotification(int notifID) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(context, NotifReceiverWallpapersCategory.class);

            // Alarm matching uses the target class and request code but not the extras, so this
            // bare intent finds the alarm set with extras below.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, notifID, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(alarmIntent);
        }catch(Exception e){}
    }

    private void SqueduleLocalNotification(Calendar calendar, int notifID, WallapersCategoryModel model) {

        SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a");
        Intent intent = new Intent(context, NotifReceiverWallpapersCategory.class);

        intent.putExtra("notif_ID_wallpaper_cat", notifID);
        intent.putExtra("wallpaper_cat_id", model.getCategoryID());

        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, notifID, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock time and wakes the device when the alarm fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
    }
}
