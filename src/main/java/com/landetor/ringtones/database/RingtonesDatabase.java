/*
 * Keeps every ringtone in one SQLite table. onCreate creates the table and seeds the bundled
 * ringtones. Insert writes a batch in one transaction and replaces rows by ringtone id. Query
 * rebuilds RingtoneItem objects in category-then-position order and turns raw resource names into
 * ids.
 */
package com.landetor.ringtones.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.helper.json.ringtones_parsers.ringtones.RingtonesJsonParser;
import com.landetor.ringtones.models.RingtoneItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The ringtones of the bundled and the downloaded categories. The sound column holds the file path
 * for LOCAL_PATH_TYPE and the raw resource name for RESOURCE_TYPE (resolved to an id when read).
 */
public class RingtonesDatabase extends SQLiteOpenHelper
{
    private static final String DB_NAME = "ringtones.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "ringtones";

    private final Context context;

    public RingtonesDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Keeps the application context when it exists; it is used for seeding in onCreate and for
        // resource lookups in Query.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ringtone_id is the primary key, so an insert that reuses an id replaces the row, which
        // Insert relies on.
        db.execSQL("CREATE TABLE " + TABLE + " (ringtone_id INTEGER PRIMARY KEY, category_id INTEGER, type TEXT, name_json TEXT,"
                + " sound_file TEXT, author TEXT, licence TEXT, position INTEGER)");
        // Seeds through the db passed in, since calling getWritableDatabase inside onCreate would
        // re-enter database opening and fail.
        ArrayList<RingtoneItem> defaultRingtones = RingtonesJsonParser.GetDefaultRingtones(context);
        if (defaultRingtones != null)
            Insert(db, defaultRingtones);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every row, downloaded categories included, and re-seeds only the
        // bundled ringtones.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void InsertRingtonesInDatabase(Context context, ArrayList<RingtoneItem> ringtones) {
        Insert(getWritableDatabase(), ringtones);
    }

    private void Insert(SQLiteDatabase db, ArrayList<RingtoneItem> ringtones) {
        Gson gson = new Gson();
        // One transaction per batch. Any exception before setTransactionSuccessful rolls back the
        // whole batch.
        db.beginTransaction();
        try {
            for (int i = 0; i < ringtones.size(); i++) {
                RingtoneItem item = ringtones.get(i);
                ContentValues values = new ContentValues();
                values.put("ringtone_id", item.getRingtoneID());
                values.put("category_id", item.getCategoryID());
                values.put("type", item.getRingtone_type().name());
                values.put("name_json", gson.toJson(item.getRingtoneNameHashTable()));
                values.put("sound_file", item.getSoundFilePath());
                values.put("author", item.getAuthor());
                values.put("licence", item.getLicence());
                // position is the index in this batch, used for ordering. The third item gets 2,
                // and each call starts again at 0.
                values.put("position", i);
                // A row with the same id is overwritten in full, including its category.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void DeleteRingtonesFromcategory(int categoryID, RingtoneItem.RINGTONE_TYPE type) {
        // Deletes only one type within a category. For example, removing LOCAL_PATH_TYPE leaves
        // that category's RESOURCE_TYPE rows.
        getWritableDatabase().delete(TABLE, "category_id=? AND type=?", new String[]{String.valueOf(categoryID), type.name()});
    }

    public ArrayList<RingtoneItem> GetRingtonesFromCategory(int categoryID) {
        return Query("category_id=?", new String[]{String.valueOf(categoryID)});
    }

    public ArrayList<RingtoneItem> GetAllRingtones() {
        return Query(null, null);
    }

    private ArrayList<RingtoneItem> Query(String selection, String[] selectionArgs) {
        ArrayList<RingtoneItem> list = new ArrayList<>();
        Gson gson = new Gson();
        // Sorts by category, then by insert position, so each category keeps its batch order.
        Cursor c = getReadableDatabase().query(TABLE, null, selection, selectionArgs, null, null, "category_id, position");
        try {
            while (c.moveToNext()) {
                // Stored as the enum name. Text that matches no constant makes valueOf throw.
                RingtoneItem.RINGTONE_TYPE type = RingtoneItem.RINGTONE_TYPE.valueOf(c.getString(c.getColumnIndexOrThrow("type")));
                String soundFile = c.getString(c.getColumnIndexOrThrow("sound_file"));
                // Resolved on every read. getIdentifier gives 0 for a name it cannot find, and
                // LOCAL_PATH_TYPE rows get 0.
                int rid = type == RingtoneItem.RINGTONE_TYPE.RESOURCE_TYPE
                        ? context.getResources().getIdentifier(soundFile, "raw", context.getPackageName()) : 0;
                HashMap<String, String> names = gson.fromJson(c.getString(c.getColumnIndexOrThrow("name_json")),
                        new TypeToken<HashMap<String, String>>(){}.getType());
                list.add(new RingtoneItem(c.getInt(c.getColumnIndexOrThrow("ringtone_id")), names,
                        c.getInt(c.getColumnIndexOrThrow("category_id")), type, soundFile, rid,
                        c.getString(c.getColumnIndexOrThrow("author")), c.getString(c.getColumnIndexOrThrow("licence"))));
            }
        } finally {
            // Closed in finally so the cursor is released even when a row fails to parse.
            c.close();
        }
        return list;
    }
}
