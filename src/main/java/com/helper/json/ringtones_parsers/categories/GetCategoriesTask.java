package com.helper.json.ringtones_parsers.categories;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.helper.json.http.HttpHandler;

/**
 * Downloads the categories JSON and caches the raw body. It does not parse anything; the new data
 * takes effect the next time CategoriesJsonParser.ParseJson runs.
 */
public class GetCategoriesTask extends AsyncTask<Void, Object, Object> {
    private final static String LOG_TAG = "GetCategoriesTask";
    String requestUrl;
    Context context;
    public GetCategoriesTask(Context context, String requestUrl)
    {
        this.requestUrl = requestUrl;
        this.context = context;
    }
    public String getRequestUrl() {
        return requestUrl;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Void... params) {
        HttpHandler httpHandler = new HttpHandler();
        String Url = getRequestUrl();
        // Null here means the request failed.
        return httpHandler.makeServiceCall(Url);
    }

    @Override
    protected void onPostExecute(Object response) {
        // On a null response the previous cache is kept. The body is not validated, so a non-JSON
        // body replaces the cache, and ParseJson then drops it and falls back to the asset.
        super.onPostExecute(response);
        //update categories data
        if(response != null)
        {
            // Must match the key CategoriesJsonParser reads.
            final String KEY_SHARED_PREFS_CATEGORIES_JSON = "KEY_SHARED_PREFS_CATEGORIES_JSON_VER2";
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            sharedPreferences.edit().putString(KEY_SHARED_PREFS_CATEGORIES_JSON , (String)response).apply();

        }
    }

    /**
     * After cancellation AsyncTask calls onCancelled instead of onPostExecute, so nothing is
     * cached.
     */
    public void StopTask()
    {
        try
        {
            cancel(true);
        }
        catch (Exception e)
        {

        }
    }
}
