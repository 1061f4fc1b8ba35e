/*
 * Handles the system DownloadManager's broadcasts for category packages. On a completed download
 * it looks up the row by id and reads its status, local URI and remote URI. A successful download
 * sets the downloaded and unzipping flags, broadcasts success and starts an AsyncUnziper. A failed
 * one clears the downloaded flag, broadcasts failure and may show an error notification. Any other
 * status is ignored. A click on the download notification opens MainActivity.
 */
package com.helper.custom.downloadmanager.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.landetor.ringtones.models.CategoryModel;
import com.landetor.template.AppClass;
import com.landetor.template.MainActivity;
import com.helper.custom.downloadmanager.asyncunziper.AsyncUnziper;
import com.helper.notifs.downloadstate.DownloadStateNotifs;
import com.helper.utils.Utils;

public class DownloadCategoryPackageReceiver extends BroadcastReceiver {
    /**
     * Reassigned on each onReceive before any helper runs. Every helper and the AsyncUnziper it
     * starts use this context.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        this.context = context;

        DownloadManager manager = (DownloadManager) AppClass.getAppContext()
                .getSystemService(Context.DOWNLOAD_SERVICE);

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // Defaults to 0 when the extra is absent, and the query then filters on id 0.
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = manager.query(query);
            // An empty cursor skips all handling, and the cursor is still closed below.
            if (c != null && c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                String filepath = c.getString(c
                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                // The remote URL becomes the key for preference flags and broadcasts, and the same
                // string is passed on to AsyncUnziper.
                String urlPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));

                // Pending, running and paused statuses match neither branch and cause no change.
                if (DownloadManager.STATUS_SUCCESSFUL == c
                        .getInt(columnIndex)) {
                    SetUrlDownloaded(urlPath, filepath);
                } else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
                    SetUrlFailedToDownload(urlPath);
                }

            }
            if (c != null)
                c.close();

        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED
                .equals(action)) {
            Intent notificationIntent = new Intent(AppClass.getAppContext(), MainActivity.class);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an Activity.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppClass.getAppContext().startActivity(notificationIntent);
        }

    }

    private void SetUrlDownloaded(String url, String localUri) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        // Both flags are set here. AsyncUnziper later requires the download flag to still be true
        // and clears the unzipping flag when it finishes.
        prefs.edit().putBoolean(Utils.GenerateDownloadKeyFromLink(url), true).apply();
        prefs.edit().putBoolean(Utils.GenerateUnzipingStateKeyFromLink(url), true).apply();

        Intent intent = new Intent();
        intent.setAction("ACTION_DOWNLOAD_RECIVER_ACTIVITY_SUCCSESScom.freemusic.topringtones");
        intent.putExtra("KEY_BUNDLE_RECEIVER_ACTIVITY_URL", url);
        context.sendBroadcast(intent);

        // Unzipping starts after the success broadcast, so listeners see the download result
        // before the unzip result.
        UnzipPackage(url, localUri);

    }

    private void SetUrlFailedToDownload(String url) {


        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(Utils.GenerateDownloadKeyFromLink(url), false).apply();

        Intent intent = new Intent();
        intent.setAction("ACTION_DOWNLOAD_RECIVER_ACTIVITY_FAILEDcom.freemusic.topringtones");
        intent.putExtra("KEY_BUNDLE_RECEIVER_ACTIVITY_URL", url);
        context.sendBroadcast(intent);

        CategoryModel tmpModel = Utils.ReturnCategoryModelFromUrl(context, url);

        // Like AsyncUnziper's failure path, this notifies only when MainActivity.ActResumed is
        // false, but here the lookup is not wrapped in a try block.
        if (!MainActivity.ActResumed)
            DownloadStateNotifs.ShowNotif(context, tmpModel, DownloadStateNotifs.DOWNLOAD_STATE_NOTIF.ERROR);

    }

    public void UnzipPackage(String url, String localUri) {
        // execute returns at once, so onReceive finishes while the archive is unpacked in the
        // background.
        new AsyncUnziper(context, url, localUri).execute();
    }


}
