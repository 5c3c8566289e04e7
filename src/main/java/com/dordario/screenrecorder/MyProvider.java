/*
 * Answers content URIs of the form built by getUriString by looking up the numeric last segment in
 * MyDBHelper. The stored path opens the file, the stored mime type answers getType, and query
 * reports the file's name and size. Each read entry point goes through record(), so an unknown id
 * throws FileNotFoundException in openFile and becomes null in getType and query. Writes are
 * refused.
 */
package com.dordario.screenrecorder;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the screenshots recorded in MyDBHelper by their id, read-only, so another app can open
 * a shared screenshot through its content URI.
 */
public class MyProvider extends ContentProvider {
    public static final String AUTHORITY = "com.dordario.screenrecorder.myprovider";
    private MyDBHelper dbHelper;

    public static String getUriString(long id) {
        return "content://" + AUTHORITY + "/image/" + id;
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; SQLiteOpenHelper opens the database on the first query.
        dbHelper = new MyDBHelper(getContext());
        return true;
    }

    private String[] record(Uri uri) throws FileNotFoundException {
        // parseId reads the last path segment as a number, and throws NumberFormatException when
        // that segment is text.
        String[] record = dbHelper.getRecord(ContentUris.parseId(uri));
        if (record == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return record;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored, so callers always get a read-only descriptor; a record
        // whose file is gone from disk also ends in FileNotFoundException from open.
        return ParcelFileDescriptor.open(new File(record(uri)[0]), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        try {
            return record(uri)[1];
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = new File(record(uri)[0]);
        } catch (FileNotFoundException e) {
            return null;
        }
        // Projection, selection and sort order are ignored; the single row holds just the two
        // columns clients read to name and size an openable file.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // length() is 0 when the file no longer exists, and the row is still returned in that
        // case.
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
