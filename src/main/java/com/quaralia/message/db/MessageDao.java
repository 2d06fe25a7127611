/*
 * Maps MessageBean rows to and from the single table of MessageDatabase. Each call fetches the
 * database through MessageDatabase.get(), so the DAO works again after a close(). Every read goes
 * through one query helper that puts pinned rows (istop 1) first and then the larger sendtime.
 * Writes either replace the whole table in one transaction or update the columns of the row whose
 * typeid matches. typeid is the table's primary key, so a type has at most one row.
 */
package com.quaralia.message.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaralia.message.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the message list rows of MessageDatabase.
 */
public final class MessageDao {

    /**
     * Lookup, delete and update all bind the type id as the only argument, so the value is never
     * spliced into the SQL text.
     */
    private static final String WHERE_TYPE = "typeid = ?";

    private MessageDao() {
    }

    /**
     * All rows, pinned first, then the newest.
     */
    public static List<MessageBean> queryAll() {
        // No selection, so every row comes back, in the helper's pinned-then-newest order.
        return query(null, null);
    }

    /**
     * The row of the type, or null.
     */
    public static MessageBean queryByTypeId(String typeId) {
        List<MessageBean> beans = query(WHERE_TYPE, new String[]{typeId});
        // typeid is the primary key, so the list holds zero or one row, and an unknown type gives
        // null.
        return beans.isEmpty() ? null : beans.get(0);
    }

    /**
     * Replaces every row with the given list (the server's whole list).
     */
    public static void saveAll(List<MessageBean> beans) {
        SQLiteDatabase db = MessageDatabase.get();
        db.beginTransaction();
        try {
            // If any step below throws, endTransaction runs without setTransactionSuccessful and
            // rolls back this delete as well, so the old rows survive a failed save.
            db.delete(MessageDatabase.TABLE, null, null);
            for (MessageBean bean : beans) {
                ContentValues values = new ContentValues();
                values.put("typeid", bean.typeid);
                values.put("title", bean.title);
                values.put("content", bean.content);
                values.put("sendtime", bean.sendtime);
                values.put("tips", bean.tips);
                values.put("istop", bean.istop);
                values.put("isenable", bean.isenable);
                // A duplicate typeid in the list breaks the primary key. SQLiteDatabase.insert
                // reports that by returning -1 rather than throwing, so the first copy is kept and
                // the save still commits.
                db.insert(MessageDatabase.TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteByTypeId(String typeId) {
        MessageDatabase.get().delete(MessageDatabase.TABLE, WHERE_TYPE, new String[]{typeId});
    }

    public static void setTop(String typeId, String isTop) {
        ContentValues values = new ContentValues();
        // Only the exact string "1" pins. "0", null or any other value stores 0.
        values.put("istop", "1".equals(isTop) ? 1 : 0);
        update(typeId, values);
    }

    public static void updateTopAndEnable(String typeId, int istop, int isenable) {
        ContentValues values = new ContentValues();
        values.put("istop", istop);
        values.put("isenable", isenable);
        update(typeId, values);
    }

    /**
     * Stores the flag as the row's isenable, which is its opposite: isenable = 1 - isnodisturb.
     */
    public static void setNoDisturb(String typeId, String isNoDisturb) {
        ContentValues values = new ContentValues();
        // Example: isNoDisturb "1" stores isenable 0, while "0", null or anything else stores 1.
        values.put("isenable", "1".equals(isNoDisturb) ? 0 : 1);
        update(typeId, values);
    }

    private static void update(String typeId, ContentValues values) {
        // An unknown typeId matches no row, so nothing is written and no row is created.
        MessageDatabase.get().update(MessageDatabase.TABLE, values, WHERE_TYPE, new String[]{typeId});
    }

    private static List<MessageBean> query(String where, String[] args) {
        List<MessageBean> beans = new ArrayList<>();
        Cursor cursor = MessageDatabase.get().query(MessageDatabase.TABLE, null, where, args, null, null,
                "istop DESC, sendtime DESC");
        try {
            while (cursor.moveToNext()) {
                MessageBean bean = new MessageBean();
                // Columns are found by name for each row, and getColumnIndexOrThrow throws if the
                // table lacks one.
                bean.typeid = cursor.getString(cursor.getColumnIndexOrThrow("typeid"));
                bean.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                bean.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
                bean.sendtime = cursor.getString(cursor.getColumnIndexOrThrow("sendtime"));
                bean.tips = cursor.getInt(cursor.getColumnIndexOrThrow("tips"));
                bean.istop = cursor.getInt(cursor.getColumnIndexOrThrow("istop"));
                bean.isenable = cursor.getInt(cursor.getColumnIndexOrThrow("isenable"));
                beans.add(bean);
            }
        } finally {
            // Closed in finally, so a read that throws still releases the cursor.
            cursor.close();
        }
        return beans;
    }
}
