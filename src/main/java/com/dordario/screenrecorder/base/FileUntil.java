/*
 * Wraps the private "setting" SharedPreferences with typed read and write helpers. It also builds
 * output paths for screenshots and videos in a folder under the app's external files directory.
 * Writes use apply(), so they return before reaching disk, while later reads in the same process
 * already see the new values.
 */
package com.dordario.screenrecorder.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's settings, kept in SharedPreferences, and the names of the files it writes.
 */
public class FileUntil {
    /**
     * getFileName tests only 160 and 161; 162 and any other value take the Edit_ prefix.
     */
    public static final int TYPE_CAPTURE = 160;
    public static final int TYPE_RECORD = 161;
    public static final int TYPE_EDIT = 162;
    private static final String PREFS = "setting";
    private static final String KEY_FLOAT_OPEN = "float_open";

    private final SharedPreferences preferences;

    public FileUntil(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String readFileString(String key) {
        return preferences.getString(key, "");
    }

    /**
     * Boxed variant that defaults to false; the overload below lets the caller choose the default.
     */
    public Boolean readFileBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean readFileBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void writeFileString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void writeFileBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getFloatOpen() {
        // Unlike readFileBoolean, a missing key reads as true here.
        return preferences.getBoolean(KEY_FLOAT_OPEN, true);
    }

    public void setFloatOpen(boolean open) {
        preferences.edit().putBoolean(KEY_FLOAT_OPEN, open).apply();
    }

    /**
     * The app's own folder for screenshots and videos, created when missing.
     */
    public static File getAppFolder(Context context) {
        File folder = new File(context.getExternalFilesDir(null), "ScreenRecorder");
        // The result of mkdirs is ignored; it is false for a folder that already exists.
        folder.mkdirs();
        return folder;
    }

    /**
     * A new, unique path in the app's folder: 160 a screenshot (.png), 161 a recording (.mp4),
     * any other type a merged or trimmed video (.mp4).
     */
    public static synchronized String getFileName(Context context, int type) {
        String prefix = type == TYPE_CAPTURE ? "Screenshot_" : type == TYPE_RECORD ? "Record_" : "Edit_";
        String suffix = type == TYPE_CAPTURE ? ".png" : ".mp4";
        // Locale.US keeps the digits ASCII whatever the device locale; the pattern yields names
        // shaped like Record_yyyyMMdd_HHmmss_SSS.mp4.
        String name = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(getAppFolder(context), name + suffix);
        // Appends _1, _2 and so on until the name is free, for example when two screenshots are
        // named in the same millisecond; no file is created here.
        for (int i = 1; file.exists(); i++) {
            file = new File(getAppFolder(context), name + "_" + i + suffix);
        }
        return file.getAbsolutePath();
    }
}
