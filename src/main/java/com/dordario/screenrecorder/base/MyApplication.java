package com.dordario.screenrecorder.base;

import android.app.Activity;
import android.app.Application;

import com.dordario.screenrecorder.ads.MyAdsController;
import com.jallerel.mysdk.SDK;
import com.jallerel.mysdk.Util;

/**
 * The application: sets up the SDK, Util's context and BaseAction's database at start, and hands
 * the interstitial requests of the screens on to the SDK.
 */
public class MyApplication extends Application {
    /**
     * Set in onCreate; null before the application has been created.
     */
    public static MyApplication application;
    public static SDK mSdk;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        Util.init(this);
        mSdk = SDK.getInstance();
        BaseAction.getInstance().init(this);
        MyAdsController.init(this);
    }

    public void showNewInterAd(Activity activity) {
        mSdk.showInterAd(activity);
    }

    public static void showInterAds(Activity activity, int type) {
        // type is unused, so this shows the same SDK interstitial as showNewInterAd.
        mSdk.showInterAd(activity);
    }
}
