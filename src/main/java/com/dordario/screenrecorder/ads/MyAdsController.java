/*
 * Tracks the currently resumed activity through lifecycle callbacks that init registers once on
 * the application. Before a caller's action runs, it uses that activity to ask MyApplication for
 * an interstitial.
 */
package com.dordario.screenrecorder.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dordario.screenrecorder.base.MyApplication;

/**
 * Shows the app's interstitial on the resumed activity before an action; init (from
 * MyApplication) keeps track of which activity is resumed.
 */
public class MyAdsController {
    /**
     * Static and written only from the lifecycle callbacks; it is null while no activity is
     * resumed.
     */
    private static Activity resumedActivity;

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clears only when the paused activity is the stored one, so it never erases a
                // different activity that has already resumed.
                if (resumedActivity == activity) resumedActivity = null;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void showAdsFullBeforeDoAction(Idelegate idelegate) {
        if (resumedActivity != null) {
            MyApplication.showInterAds(resumedActivity, 0);
        }
        // Runs right after the show request returns. It also runs when no ad was requested because
        // no activity was resumed.
        idelegate.callBack(null, 0);
    }
}
