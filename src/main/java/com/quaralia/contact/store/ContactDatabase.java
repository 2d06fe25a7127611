/*
 * Keeps contacts in one SQLite table keyed by userguid. The three searchable columns are copied
 * out of each user's JSON, and the whole object is kept in info. save writes a batch in one
 * transaction. search runs a LIKE query on the copied columns and rebuilds the JSON from info. The
 * helper is created lazily on first use and then shared.
 */
package com.quaralia.contact.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.core.application.AppContext;

import java.util.List;

/**
 * The locally synced organisation: one row per user, with the user's object as the server sent it.
 */
public final class ContactDatabase {

    private static final String TABLE = "contact";
    /**
     * The same pattern is bound to all three placeholders.
     */
    private static final String WHERE_KEYWORD = "displayname LIKE ? OR loginid LIKE ? OR mobile LIKE ?";

    private static Helper helper;

    private ContactDatabase() {
    }

    /**
     * Synchronized so that concurrent first calls create only one helper. getWritableDatabase
     * opens the file, or creates it through onCreate.
     */
    private static synchronized SQLiteDatabase get() {
        if (helper == null) {
            helper = new Helper();
        }
        return helper.getWritableDatabase();
    }

    /**
     * Stores the users, replacing rows of the same guid; replaceAll first drops every stored row.
     */
    public static void save(List<JsonObject> users, boolean replaceAll) {
        SQLiteDatabase db = get();
        // Everything runs in one transaction, so if an insert throws, endTransaction without
        // success also rolls back the delete of a full replace.
        db.beginTransaction();
        try {
            if (replaceAll) {
                db.delete(TABLE, null, null);
            }
            for (JsonObject user : users) {
                ContentValues values = new ContentValues();
                values.put("userguid", text(user, "userguid"));
                values.put("displayname", text(user, "displayname"));
                values.put("loginid", text(user, "loginid"));
                values.put("mobile", text(user, "mobile"));
                values.put("info", user.toString());
                // userguid is the primary key, so a later row for the same user overwrites the
                // earlier one. Users without a userguid are all stored under "" and replace each
                // other.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The users whose name, login id or mobile number contains the keyword: {infolist, usercount}.
     * Pages count from 1; a page size below 1 means all.
     */
    public static JsonObject search(String keyword, int pageIndex, int pageSize) {
        // "%" and "_" inside the keyword keep their LIKE meaning, and an empty keyword matches
        // every row.
        String like = "%" + keyword + "%";
        String[] args = new String[]{like, like, like};
        SQLiteDatabase db = get();
        // SQLite reads the limit as "offset,count": page 3 of size 20 gives "40,20". Page 0 or
        // below is clamped to offset 0 by max.
        String limit = pageSize < 1 ? null : Math.max(0, (pageIndex - 1) * pageSize) + "," + pageSize;
        JsonArray infolist = new JsonArray();
        // Ordering by rowid keeps the pages in a stable order across calls.
        Cursor cursor = db.query(TABLE, new String[]{"info"}, WHERE_KEYWORD, args, null, null, "rowid", limit);
        try {
            while (cursor.moveToNext()) {
                infolist.add(new JsonParser().parse(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        JsonObject result = new JsonObject();
        result.add("infolist", infolist);
        // usercount counts every match, not just this page, so callers can work out the number of
        // pages.
        result.addProperty("usercount", DatabaseUtils.queryNumEntries(db, TABLE, WHERE_KEYWORD, args));
        return result;
    }

    private static String text(JsonObject object, String key) {
        // Missing or JSON-null fields are stored as "", so the searched columns never hold null.
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper() {
            // Uses the application context, so AppContext.onCreate must have run before the first
            // database call.
            super(AppContext.getContext(), "contact.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (userguid TEXT PRIMARY KEY, displayname TEXT, loginid TEXT,"
                    + " mobile TEXT, info TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
