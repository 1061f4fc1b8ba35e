/*
 * Turns a tapped notification into an analytics event and then brings MainActivity forward. A
 * premium-category click stores the category ID in AppClass preferences for MainActivity and logs
 * the category's short English name. Any other click logs the notification ID and, when the Friday
 * extra is present, a second event. Both branches end by starting MainActivity.
 */
package com.helper.notifs.scheduled;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landetor.ringtones.models.CategoryModel;
import com.landetor.template.AppClass;
import com.landetor.template.MainActivity;
import com.helper.utils.Utils;

/**
 * Handles a click on a reminder or premium-category notification, then opens MainActivity.
 * The flags arrive as Strings ("premium_category_notif" = "true", "friday_notif_clicked").
 */
public class NotifClickedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("true".equals(intent.getStringExtra("premium_category_notif"))) {
            // When the extra is missing, -1 is stored, so a stale ID from an earlier click is
            // overwritten rather than reused.
            int categoryID = intent.getIntExtra("premium_category_ID", -1);
            // MainActivity reads this with getInt once the loader and interstitials are gone.
            AppClass.getSharedPreferences().edit().putInt("PREMIUM_CATEGORY_ID_FROM_NOTIF_PREFS_KEY", categoryID).apply();

            // The numeric ID is the fallback name when the category is not in the map or the
            // lookup throws; the catch lets the click still open MainActivity.
            String name = Integer.toString(categoryID);
            try {
                CategoryModel categoryModel = Utils.ReturnFinalHashMapCategories(context).get(categoryID);
                if (categoryModel != null)
                    name = Utils.ReturnEnShortenedNameForCategory(categoryModel);
            } catch (Exception e) {
            }
            Utils.LogPremiumCategoryNotifEvent(context, name, true);
        } else {
            // A missing ID logs as notif_-1_clicked; for example, ID 3 logs notif_3_clicked.
            Utils.LogNotifEvent(context, intent.getIntExtra("notifikacija_id", -1), true);
            if (intent.hasExtra("friday_notif_clicked"))
                AppClass.LogEventUsingFirebase(context, "friday_notif_clicked");
        }

        Intent mainIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because a receiver context has no activity task; CLEAR_TOP with
        // SINGLE_TOP reuses a running MainActivity instead of stacking another.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(mainIntent);
    }
}
