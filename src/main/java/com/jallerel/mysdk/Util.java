/*
 * Keeps the application context in a static field that init sets, and every method here except
 * LOGI reads it, so init must run before any of them. The four colored toast methods each pass one
 * fixed color to showToast. showToast hops to the main thread if needed and shows a toast whose
 * view is a padded white-on-color TextView. dpToPx and pxToDp convert with the display density,
 * and canDrawOverlay checks the overlay permission.
 */
package com.jallerel.mysdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts, log and unit helpers over the application context that MyApplication hands to init.
 */
public class Util {
    /**
     * Null until init runs; any call that reads it before then throws a NullPointerException.
     */
    static Context context;

    public static void init(Context c) {
        // The application context is stored rather than the caller's, so this static field never
        // holds an activity.
        context = c.getApplicationContext();
    }

    public static void showGreenToast(String msg) {
        showToast(msg, Color.parseColor("#4CAF50"));
    }

    public static void showRedToast(String msg) {
        showToast(msg, Color.parseColor("#F44336"));
    }

    public static void showYellowToast(String msg) {
        showToast(msg, Color.parseColor("#FFA000"));
    }

    public static void showBlueToast(String msg) {
        showToast(msg, Color.parseColor("#2196F3"));
    }

    /**
     * A toast needs a looper thread, so a call from a worker thread is posted to the main one.
     */
    private static void showToast(String msg, int color) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showToast(msg, color));
            return;
        }
        // The text given to makeText is replaced by setView below, so what shows is the TextView's
        // own copy of msg.
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        TextView tv = new TextView(context);
        tv.setText(msg);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(color);
        // Padding is 16 dp by 8 dp; at density 2 that is 32 px left and right and 16 px top and
        // bottom.
        tv.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));
        toast.setView(tv);
        toast.show();
    }

    public static void LOGI(String msg) {
        Log.i("MySDK", msg);
    }

    public static int dpToPx(int dp) {
        // Adding 0.5 before the cast rounds a non-negative result to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean canDrawOverlay() {
        // Below API 23 the result is true without a check; the short circuit also keeps
        // canDrawOverlays, which exists only from API 23, from being called there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
