/*
 * Opens a downloaded category archive, unpacks it off the UI thread, then records the result.
 * doInBackground reads the file through the content resolver and hands the stream to
 * ZipManager.UnzipCategory. onPostExecute then takes one of two paths on the UI thread. On success
 * it parses the category's ringtones, inserts them into the database, clears the unzipping flag,
 * broadcasts success and logs an event. On failure it clears the download flag and broadcasts
 * failure. The remote link is the key for every preference flag and broadcast, which ties this
 * task to DownloadCategoryPackageReceiver.
 */
package com.helper.custom.downloadmanager.asyncunziper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.landetor.ringtones.models.CategoryModel;
import com.landetor.ringtones.models.RingtoneItem;
import com.landetor.template.AppClass;
import com.landetor.template.MainActivity;
import com.helper.json.ringtones_parsers.ringtones.RingtonesJsonParser;
import com.helper.notifs.downloadstate.DownloadStateNotifs;
import com.helper.utils.Utils;
import com.helper.zipFileHelper.ZipManager;

import java.io.InputStream;
import java.util.ArrayList;

public class AsyncUnziper extends AsyncTask {
    /**
     * downloadLinkUri is the remote link and the source of every preference key used here;
     * localUri is the content URI of the downloaded file.
     */
    String downloadLinkUri, localUri;
    Context context;
    /**
     * Written on the background thread and read in onPostExecute instead of the returned result;
     * both carry the same value.
     */
    boolean succsess = false;

    public AsyncUnziper(Context context, String downloadLinkUri, String localUri) {
        this.context = context;
        this.downloadLinkUri = downloadLinkUri;
        this.localUri = localUri;
    }

    public String getDownloadLinkUri() {
        return this.downloadLinkUri;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        try {
            InputStream fileInputStream = null;
            Uri myUri = Uri.parse(localUri);
            // If the URI cannot be opened, the exception is swallowed below and succsess stays
            // false, so onPostExecute takes the failure path.
            fileInputStream = context.getContentResolver().openInputStream(myUri);

            succsess = ZipManager.UnzipCategory(context, downloadLinkUri, fileInputStream);
        } catch (Exception e) {
        }

        // Sits outside the try, so the assigned-key entry is reset to -1 whether unzipping
        // succeeded or threw.
        prefs.edit().putLong(Utils.GenerateAssignedKeyFromLink(downloadLinkUri), -1).apply();

        return succsess;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Cleared on the UI thread before doInBackground starts, so a stale true value cannot
        // reach onPostExecute.
        succsess = false;
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        if (succsess)
            SetUrlUnziped(downloadLinkUri);
        else
            SetUrlFailedToDownload(downloadLinkUri);

    }

    private void SetUrlUnziped(String url) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        // The ringtones are loaded only while the download flag set by the receiver is still true.
        // If it has been cleared, nothing is broadcast and the unzipping flag is left as it was.
        if (prefs.getBoolean(Utils.GenerateDownloadKeyFromLink(url), false)) {
            FillDatabaseWithRingtones(url);
        }
    }

    private void FinishedWorkingWithCategory(String url) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Clears the unzipping flag that the receiver set to true when the download completed.
        prefs.edit().putBoolean(Utils.GenerateUnzipingStateKeyFromLink(url), false).apply();

        Intent intent = new Intent();
        // Receivers must register this exact action string, including its suffix, to get the
        // success event.
        intent.setAction("ACTION_UNZIP_RECIVER_ACTIVITY_SUCCSESScom.freemusic.topringtones");
        intent.putExtra("KEY_BUNDLE_RECEIVER_ACTIVITY_URL", url);
        context.sendBroadcast(intent);

        CategoryModel tmpModel = Utils.ReturnCategoryModelFromUrl(context, url);

        // The system notification is shown only when MainActivity.ActResumed is false.
        if (!MainActivity.ActResumed)
            DownloadStateNotifs.ShowNotif(context, tmpModel, DownloadStateNotifs.DOWNLOAD_STATE_NOTIF.SUCCSESS);

        String categoryName = tmpModel.getCategoryName("en");

        // A category named "Pop" in English logs the event "category_Pop_finished".
        AppClass.LogEventUsingFirebase(context, "category_" + categoryName + "_finished");
        LogCategoryDownloadFinishedFlurry(categoryName);

    }


    public void LogCategoryDownloadFinishedFlurry(String categoryName) {
    }

    private void SetUrlFailedToDownload(String url) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Clearing the download flag means a later SetUrlUnziped call for the same link skips
        // filling the database.
        prefs.edit().putBoolean(Utils.GenerateDownloadKeyFromLink(url), false).apply();

        Intent intent = new Intent();
        intent.setAction("ACTION_DOWNLOAD_RECIVER_ACTIVITY_FAILEDcom.freemusic.topringtones");
        intent.putExtra("KEY_BUNDLE_RECEIVER_ACTIVITY_URL", url);
        context.sendBroadcast(intent);

        // The failure broadcast has already been sent, so an exception from the model lookup or
        // the notification only loses the notification.
        try {

            CategoryModel tmpModel = Utils.ReturnCategoryModelFromUrl(context, url);

            if (!MainActivity.ActResumed)
                DownloadStateNotifs.ShowNotif(context, tmpModel, DownloadStateNotifs.DOWNLOAD_STATE_NOTIF.ERROR);

        } catch (Exception e) {
        }

    }

    private void FillDatabaseWithRingtones(String url) {
        ArrayList<RingtoneItem> tmpRingtones = RingtonesJsonParser.GetRingtonesFromJson(
                context, url,
                RingtoneItem.RINGTONE_TYPE.LOCAL_PATH_TYPE);
        // A null or empty parse result is treated like a failed download, and the URL is marked
        // failed.
        if (tmpRingtones != null && tmpRingtones.size() > 0) {
            AppClass.getRigtonesDatabase().InsertRingtonesInDatabase(context, tmpRingtones);
            FinishedWorkingWithCategory(url);
        } else {
            SetUrlFailedToDownload(url);
        }
    }

}
