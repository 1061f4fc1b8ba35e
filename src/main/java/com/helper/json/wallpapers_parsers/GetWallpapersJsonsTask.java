package com.helper.json.wallpapers_parsers;

import android.content.Context;
import android.os.AsyncTask;

import com.helper.json.http.HttpHandler;
import com.helper.utils.Utils;
import com.landetor.template.AppClass;
import com.landetor.template.MainActivity;

import org.json.JSONObject;

/**
 * Downloads the wallpapers JSON and caches it when it parses with a "categories" array. The
 * cached categories are dropped so the next read uses it, and the unlock alarms are set again.
 */
public class GetWallpapersJsonsTask extends AsyncTask<Void, Object, String> {
    // The system property lets a run hand in its own URL (http://127.0.0.1/...).
    String requestUrl = System.getProperty("wallpapers.url", "https://archive.org/download/wallpapers_json_data/wallpapers.json");

    public GetWallpapersJsonsTask(Context context) {
    }

    /** Starts the download once per task object. */
    public void StartwallapersTaskIfNeded() {
        if (getStatus() == Status.PENDING)
            execute();
    }

    @Override
    protected String doInBackground(Void... params) {
        String response = new HttpHandler().makeServiceCall(requestUrl);
        try {
            new JSONObject(response).getJSONArray("categories");
            return response;
        } catch (Exception e) {
            // null or not the expected JSON: the previous cache stays
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        if (response == null)
            return;
        AppClass.getSharedPreferences().edit().putString(Utils.WALLPAPERS_JSON_PREFS_KEY, response).apply();
        Utils.AnulateWallapersCategoriesFinalHasMap();
        try {
            MainActivity.mainActivityInstance.ScheduleNotifsForUnlockingWallpaperCategories();
        } catch (Exception e) {
        }
    }

    public void StopTask() {
        try {
            cancel(true);
        } catch (Exception e) {
        }
    }
}
