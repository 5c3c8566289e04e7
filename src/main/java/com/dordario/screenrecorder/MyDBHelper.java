package com.dordario.screenrecorder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Records of the screenshots the app saved, so that MyProvider can serve them by id.
 */
public class MyDBHelper extends SQLiteOpenHelper {
    private static final String TABLE = "records";

    public MyDBHelper(Context context) {
        // Raising the version from 1 runs onUpgrade, which drops every record, so ids already
        // handed out stop resolving in MyProvider.
        super(context, "records.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids from being reused after a delete, so an old content URI never
        // reaches a newer screenshot.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT, mime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public long createRecord(String name, String path, String mime) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("path", path);
        values.put("mime", mime);
        // The new row id, or -1 when the insert fails.
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * The id of the newest record for path, or -1 when there is none.
     */
    public int getRecordId(String path) {
        // Newest first with a limit of 1, so a path saved more than once yields its latest id.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id"}, "path=?",
                new String[]{path}, null, null, "_id DESC", "1")) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    /**
     * The path and mime type of record id, or null when there is none.
     */
    public String[] getRecord(long id) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"path", "mime"}, "_id=?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            return cursor.moveToFirst() ? new String[]{cursor.getString(0), cursor.getString(1)} : null;
        }
    }
}
