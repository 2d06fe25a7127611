/*
 * Keeps one lazily built SQLiteOpenHelper for message.db behind synchronized static methods. get()
 * creates the helper on first use and returns its writable database. close() closes the helper and
 * drops it, so the next get() builds a new one and reopens the file.
 */
package com.quaralia.message.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaralia.core.application.AppContext;

/**
 * The local store of the message list, one row per message type. close() releases it (at logout);
 * the next use opens it again.
 */
public final class MessageDatabase {

    static final String TABLE = "message";

    /**
     * Null until the first get() and again after close(). Only get() and close() touch it, under
     * the class lock.
     */
    private static Helper helper;

    private MessageDatabase() {
    }

    static synchronized SQLiteDatabase get() {
        if (helper == null) {
            helper = new Helper();
        }
        return helper.getWritableDatabase();
    }

    public static synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper() {
            super(AppContext.getContext(), "message.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // typeid as PRIMARY KEY allows one row per message type.
            db.execSQL("CREATE TABLE " + TABLE + " (typeid TEXT PRIMARY KEY, title TEXT, content TEXT,"
                    + " sendtime TEXT, tips INTEGER, istop INTEGER, isenable INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
