/*
 * Stands in for the media content provider in Robolectric tests. insert gives each row an id one
 * higher than the last, under the uri it was called with, and records the row's display name and
 * data path. openFile backs each row uri with a temporary file, so bytes written through one
 * descriptor can be read back through another. query returns the ids of rows whose recorded path
 * equals the first selection argument. install must run before the app resolves the media
 * authority.
 */
package com.dordario.screenrecorder;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test helper: a small MediaStore ("media" authority) that keeps each inserted row's display name
 * and path (until the row is deleted), finds rows by path and stores their bytes in a temporary file, so tests can read back
 * what the app exported.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Public so tests can read what the app inserted. LinkedHashMap keeps insertion order, so
     * iterator().next() returns the first row inserted.
     */
    public final Map<Uri, String> names = new LinkedHashMap<>();
    public final Map<Uri, String> paths = new LinkedHashMap<>();
    private final Map<Uri, File> files = new LinkedHashMap<>();
    /**
     * Pre-incremented in insert, so ids start at 1. Ids are never reused after a delete.
     */
    private long lastId;

    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, ++lastId);
        names.put(row, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        paths.put(row, values.getAsString(MediaStore.MediaColumns.DATA));
        return row;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        try {
            File file = files.get(uri);
            if (file == null) {
                // The file is created on the first open and kept in files, so a later open of the
                // same uri reuses it.
                file = File.createTempFile("media", null);
                files.put(uri, file);
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
        for (Map.Entry<Uri, String> row : paths.entrySet()) {
            // The selection text is ignored and only selectionArgs[0] is compared. A null array
            // matches no row.
            if (selectionArgs != null && selectionArgs[0].equals(row.getValue())) {
                rows.addRow(new Object[]{ContentUris.parseId(row.getKey())});
            }
        }
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        paths.remove(uri);
        files.remove(uri);
        // Returns 1 only for a uri that insert produced, since every insert writes names.
        return names.remove(uri) == null ? 0 : 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
