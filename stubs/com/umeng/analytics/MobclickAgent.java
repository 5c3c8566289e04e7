// Stand-in for the Umeng analytics SDK's MobclickAgent: events go to the log, nothing is uploaded.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, eventId + ":" + label);
    }

    /** A real agent saves its pending events here before the process is killed. */
    public static void onKillProcess(Context context) {
        Log.i(TAG, "onKillProcess");
    }
}
