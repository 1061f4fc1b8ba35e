package com.helper.custom.downloadmanager;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.landetor.ringtones.models.CategoryModel;
import com.helper.utils.Utils;

import java.util.ArrayList;

/**
 * Wraps the system DownloadManager for category packages. The DMID of a running download is kept
 * on its category (CategoryModel.setAssignedDMID); a main-looper checker reports their progress.
 */
public class CustomDownloadManager {

    public interface CustomDownloadManagerInterface {
        void ProgressChanged(long DMID, String url, double progress);
    }

    private static final int PROGRESS_CHECK_INTERVAL_MS = 500;

    private Activity activity;
    private DownloadManager downloadManager;
    private CustomDownloadManagerInterface customDownloadManagerInterface;
    private Handler progressHandler = new Handler(Looper.getMainLooper());
    private boolean progressCheckerRunning = false;

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            CheckProgress();
            progressHandler.postDelayed(this, PROGRESS_CHECK_INTERVAL_MS);
        }
    };

    public CustomDownloadManager(Activity activity) {
        this.activity = activity;
        this.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void setCustomDownloadManagerInterface(CustomDownloadManagerInterface customDownloadManagerInterface) {
        this.customDownloadManagerInterface = customDownloadManagerInterface;
    }

    /**
     * The file goes to the DownloadManager's default location; its local URI is read back by
     * DownloadCategoryPackageReceiver when the download completes.
     */
    public long StartDownload(String packageUrl, String localizedCategoryName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(packageUrl));
        request.setTitle(localizedCategoryName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        return downloadManager.enqueue(request);
    }

    public void CancelDownload(long dmid) {
        if (dmid >= 0)
            downloadManager.remove(dmid);
    }

    /**
     * Removes every pending, running or paused download and sets the DMID of the categories that
     * owned them back to -1.
     */
    public void CancelAllDownloads() {
        ArrayList<Long> removedIDs = new ArrayList<>();
        Cursor c = QueryRunningDownloads();
        if (c != null) {
            while (c.moveToNext()) {
                if (IsRunning(c)) {
                    long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                    removedIDs.add(id);
                }
            }
            c.close();
        }
        for (long id : removedIDs)
            downloadManager.remove(id);

        for (CategoryModel categoryModel : Utils.ReturnCategoriesList(activity)) {
            if (removedIDs.contains(categoryModel.getAssignedDMID()))
                categoryModel.setAssignedDMID(-1);
        }
    }

    /**
     * Removes running downloads whose URI is no longer the package url of any category in the
     * current categories JSON.
     */
    public void CancelAllDownloadsThatAreNotFoundInLastJsonVersion(Context context) {
        ArrayList<String> packageUrls = new ArrayList<>();
        for (CategoryModel categoryModel : Utils.ReturnCategoriesList(context))
            packageUrls.add(categoryModel.getPackageUrl());

        ArrayList<Long> idsToRemove = new ArrayList<>();
        Cursor c = QueryRunningDownloads();
        if (c != null) {
            while (c.moveToNext()) {
                String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                if (IsRunning(c) && !packageUrls.contains(uri))
                    idsToRemove.add(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
            }
            c.close();
        }
        for (long id : idsToRemove)
            downloadManager.remove(id);
    }

    public void StartProgressChecker() {
        if (progressCheckerRunning)
            return;
        progressCheckerRunning = true;
        progressHandler.post(progressRunnable);
    }

    public void StopProgressChecker() {
        progressCheckerRunning = false;
        progressHandler.removeCallbacks(progressRunnable);
    }

    public void onResume() {
        StartProgressChecker();
    }

    public void onPause() {
        StopProgressChecker();
    }

    private void CheckProgress() {
        try {
            for (CategoryModel categoryModel : Utils.ReturnCategoriesList(activity)) {
                long dmid = categoryModel.getAssignedDMID();
                if (dmid < 0)
                    continue;
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(dmid);
                Cursor c = downloadManager.query(query);
                if (c == null)
                    continue;
                if (!c.moveToFirst() || c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                    // A failed download, or one whose row is gone (cancelled outside the app), is
                    // over (the receiver clears only the download flag): free the category so its
                    // row offers the download again and a tap retries.
                    categoryModel.setAssignedDMID(-1);
                    if (customDownloadManagerInterface != null)
                        customDownloadManagerInterface.ProgressChanged(dmid, categoryModel.getPackageUrl(), 0);
                } else {
                    long soFar = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    double progress = total > 0 ? Math.min(100, soFar * 100.0 / total) : 0;
                    if (customDownloadManagerInterface != null)
                        customDownloadManagerInterface.ProgressChanged(dmid, categoryModel.getPackageUrl(), progress);
                }
                c.close();
            }
        } catch (Exception e) {
        }
    }

    private Cursor QueryRunningDownloads() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_PAUSED);
        return downloadManager.query(query);
    }

    // The status filter of the query is repeated per row; only finished rows are skipped.
    private boolean IsRunning(Cursor c) {
        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        return status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED;
    }
}
