/*
 * Each parser turns one JSON shape into RingtoneItem objects, and all three share ParseNames for
 * the name object. Items built from category files get their id from the hash of "packageUrl/file"
 * and a path inside the category's local folder. The bundled items instead take their id from the
 * JSON and a raw resource id from the app. On failure, a category read gives null, while the
 * default and search reads keep what they had parsed. The search read also replaces the shared
 * searchRingtonesList.
 */
package com.helper.json.ringtones_parsers.ringtones;

import android.content.Context;

import com.helper.utils.Utils;
import com.landetor.ringtones.models.RingtoneItem;
import com.landetor.template.AppClass;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Builds ringtone items from a downloaded category's ringtones.json, from the bundled default
 * ringtones and from the remote search list.
 */
public class RingtonesJsonParser
{
    /**
     * This list is empty until GetSearchRingtonesFromJson runs, and each run replaces it rather
     * than adding to it.
     */
    public static ArrayList<RingtoneItem> searchRingtonesList = new ArrayList<>();

    /** The ringtones of an unzipped category, or null when its ringtones.json can't be read. */
    public static ArrayList<RingtoneItem> GetRingtonesFromJson(Context context, String packageUrl, RingtoneItem.RINGTONE_TYPE type) {
        try {
            String folder = Utils.ReturnCategoryLocalFolderPath(context, packageUrl);
            int categoryID = Utils.GenerateCategoryIDFromLink(packageUrl);
            // Each entry needs a "file" string and a "name" object. A missing key makes the whole
            // category return null, not a shorter list.
            JSONArray ringtones = new JSONObject(ReadFile(new File(folder, "ringtones.json"))).getJSONArray("ringtones");
            ArrayList<RingtoneItem> list = new ArrayList<>();
            for (int i = 0; i < ringtones.length(); i++) {
                JSONObject obj = ringtones.getJSONObject(i);
                String file = obj.getString("file");
                // The same package url and file always give the same id across parses. The
                // resource id is 0 because the sound is played from its file path.
                list.add(new RingtoneItem(Math.abs((packageUrl + "/" + file).hashCode()), ParseNames(obj.getJSONObject("name")),
                        categoryID, type, new File(folder, file).getAbsolutePath(), 0,
                        obj.optString("author", ""), obj.optString("licence", "")));
            }
            return list;
        } catch (Exception e) {
            // Returning null lets a caller tell an unreadable category apart from one that parsed
            // with no ringtones.
            return null;
        }
    }

    /** The bundled ringtones of the default category (sounds in res/raw). */
    public static ArrayList<RingtoneItem> GetDefaultRingtones(Context context) {
        ArrayList<RingtoneItem> list = new ArrayList<>();
        try {
            int categoryID = Utils.GenerateCategoryIDFromLink("default_category");
            JSONArray ringtones = new JSONObject(Utils.loadJSONFromAsset(context, "categories_default_json/default_ringtones.json"))
                    .getJSONArray("ringtones");
            for (int i = 0; i < ringtones.length(); i++) {
                JSONObject obj = ringtones.getJSONObject(i);
                String raw = obj.getString("raw");
                // The raw name is looked up by getIdentifier, which returns 0 when no raw resource
                // has that name.
                list.add(new RingtoneItem(obj.getInt("id"), ParseNames(obj.getJSONObject("name")), categoryID,
                        RingtoneItem.RINGTONE_TYPE.RESOURCE_TYPE, raw,
                        context.getResources().getIdentifier(raw, "raw", context.getPackageName()),
                        obj.optString("author", ""), obj.optString("licence", "")));
            }
        } catch (Exception e) {
        }
        // If an entry throws partway, the items parsed before it are still returned.
        return list;
    }

    /** Parses the stored search list; the result also goes to searchRingtonesList. */
    public static ArrayList<RingtoneItem> GetSearchRingtonesFromJson(Context context) {
        ArrayList<RingtoneItem> list = new ArrayList<>();
        try {
            // With nothing stored, the default "{}" has no "ringtones" key, so getJSONArray throws
            // and the list stays empty.
            JSONArray ringtones = new JSONObject(AppClass.getSharedPreferences().getString("SEARCH_RINGTONE_LIST_PREFS_KEY_VER2", "{}"))
                    .getJSONArray("ringtones");
            HashMap<String, String> folders = new HashMap<>();
            for (int i = 0; i < ringtones.length(); i++) {
                JSONObject obj = ringtones.getJSONObject(i);
                String packageUrl = obj.getString("package_link");
                String file = obj.getString("file");
                // Folder paths are cached per package. For example, ten entries from two packages
                // look up only two folders.
                if (!folders.containsKey(packageUrl))
                    folders.put(packageUrl, Utils.ReturnCategoryLocalFolderPath(context, packageUrl));
                list.add(new RingtoneItem(Math.abs((packageUrl + "/" + file).hashCode()), ParseNames(obj.getJSONObject("name")),
                        Utils.GenerateCategoryIDFromLink(packageUrl), RingtoneItem.RINGTONE_TYPE.LOCAL_PATH_TYPE,
                        new File(folders.get(packageUrl), file).getAbsolutePath(), 0, "", ""));
            }
        } catch (Exception e) {
        }
        // The list is assigned even when it is empty or partial, so a failed parse clears the
        // previous search results.
        searchRingtonesList = list;
        return list;
    }

    private static HashMap<String, String> ParseNames(JSONObject namesObj) throws Exception {
        HashMap<String, String> names = new HashMap<>();
        Iterator<String> keys = namesObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            names.put(key, namesObj.getString(key));
        }
        return names;
    }

    /**
     * The bytes are decoded as UTF-8 only after all are read, so a multi-byte character split
     * between 8 KB chunks still decodes correctly. The finally block closes the stream even when
     * reading fails.
     */
    private static String ReadFile(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
