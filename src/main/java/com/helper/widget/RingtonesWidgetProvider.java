/*
 * Builds one RemoteViews for every widget instance. It filters the ringtone database to
 * favourites, falls back to the bundled defaults when there are none, and fills up to four fixed
 * rows. Each shown row gets the ringtone's localized name and a click broadcast to
 * WidgetSoundPlayReceiver carrying either a resource ID or a file path. Rows without a ringtone
 * are hidden.
 */
package com.helper.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.helper.json.ringtones_parsers.ringtones.RingtonesJsonParser;
import com.helper.utils.Utils;
import com.landetor.ringtones.models.RingtoneItem;
import com.landetor.template.AppClass;
import com.landetor.template.R;

import java.util.ArrayList;

/**
 * Home-screen widget: up to four rows with the favourite ringtones on the device, or the bundled
 * ones while there are no favourites. A row's tap plays or stops its sound in WidgetSoundPlayReceiver.
 */
public class RingtonesWidgetProvider extends AppWidgetProvider {

    /**
     * The widget shows at most four rows; favourites past the fourth are not displayed.
     */
    private static final int[] ROW_IDS = {R.id.widget_row_1, R.id.widget_row_2, R.id.widget_row_3, R.id.widget_row_4};

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ArrayList<RingtoneItem> ringtones = new ArrayList<>();
        // Favourites keep the order the database returns them in, so the first four of that order
        // are shown.
        for (RingtoneItem item : AppClass.getRigtonesDatabase().GetAllRingtones())
            if (item.isFavorite())
                ringtones.add(item);
        if (ringtones.isEmpty())
            ringtones = RingtonesJsonParser.GetDefaultRingtones(context);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_ringtones);
        for (int i = 0; i < ROW_IDS.length; i++) {
            // For example, with two favourites rows 0 and 1 are filled and rows 2 and 3 are set
            // GONE.
            if (i >= ringtones.size()) {
                views.setViewVisibility(ROW_IDS[i], View.GONE);
                continue;
            }
            RingtoneItem item = ringtones.get(i);
            Intent intent = new Intent(context, WidgetSoundPlayReceiver.class);
            // Only one of the two extras is set per row: the raw resource ID for bundled sounds
            // and the file path otherwise.
            if (item.getRingtone_type() == RingtoneItem.RINGTONE_TYPE.RESOURCE_TYPE)
                intent.putExtra("ringtone_rid", item.getSoundFileRid());
            else
                intent.putExtra("ringtone_path", item.getSoundFilePath());
            views.setViewVisibility(ROW_IDS[i], View.VISIBLE);
            views.setTextViewText(ROW_IDS[i], item.getRingtoneName(Utils.GetTwoLetterCurrentLocale(context)));
            // Request code i gives each row its own PendingIntent. With one shared code,
            // FLAG_UPDATE_CURRENT would overwrite the extras and every row would carry the last
            // row's sound.
            views.setOnClickPendingIntent(ROW_IDS[i], PendingIntent.getBroadcast(context, i, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // One RemoteViews goes to all IDs, so every instance shows the same rows.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
