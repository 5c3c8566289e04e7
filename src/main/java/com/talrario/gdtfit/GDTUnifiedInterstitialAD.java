/*
 * Manages one unified interstitial from the ad SDK; its app id, ad id and game name are fixed at
 * construction. loadAd replaces any earlier ad and starts a request. The listener records success
 * or failure, shows the ad at once if showAd was called during loading, and on close hides the
 * system bars and loads the next ad. showAd shows a loaded ad and reports the exposure, waits
 * while a load is running, and otherwise starts a new load.
 */
package com.talrario.gdtfit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.report.gamemoneysdk_sdk_ad_action;
import com.cmcm.cmgame.utils.DeviceUtils;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

/**
 * 广点通插屏广告
 */
public class GDTUnifiedInterstitialAD {

    private static final String TAG = "gamesdk_gdtInter2";

    private String mAppId;

    private String mAdId;

    private String mGameName;

    private Activity mActivity;

    private UnifiedInterstitialAD mUnifiedInterstitialAD;

    private static final int TYPE_LOADING = 1;
    private static final int TYPE_LOAD_SUCCESS = 2;
    private static final int TYPE_LOAD_FAIL = 3;

    private static final int TYPE_SHOWING = 1;
    private static final int TYPE_WAIT_SHOWING = 2;
    private static final int TYPE_DISMISS = 3;

    /**
     * Holds 0 until loadAd passes its id check; 0 equals none of the loading constants.
     */
    private int mLoadingStatus;

    private int mShowType = TYPE_DISMISS;


    public GDTUnifiedInterstitialAD(Activity activity, String appId, String adId, String gameName) {
        mActivity = activity;
        mAppId = appId;
        mAdId = adId;
        mGameName = gameName;
    }

    /**
     * Can be called again at any time; with an empty id it logs and returns without touching the
     * current ad or status.
     */
    public void loadAd() {

        Log.i(TAG, "loadAd");

        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAdId)) {
            Log.i(TAG, "loadAd param error and mAppId: " + mAppId + " mCodeId: " + mAdId);
            return;
        }
        // The old ad is destroyed and cleared before its replacement is built.
        if (mUnifiedInterstitialAD != null) {
            mUnifiedInterstitialAD.destroy();
            mUnifiedInterstitialAD = null;
        }
        mUnifiedInterstitialAD = new UnifiedInterstitialAD(mActivity, mAppId, mAdId, new UnifiedInterstitialADListener() {

            @Override
            public void onADReceive() {
                Log.i(TAG, "onADReceive");
                mLoadingStatus = TYPE_LOAD_SUCCESS;
                if (mShowType == TYPE_WAIT_SHOWING) {
                    // Completes a showAd call that came in while loading was in progress.
                    showAd();
                }
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onNoAD(AdError adError) {
                Log.i(TAG, String.format("Inter2 onNoAD，adPostId = %s, eCode = %d, eMsg = %s",
                        mAdId, adError.getErrorCode(), adError.getErrorMsg()));
                mLoadingStatus = TYPE_LOAD_FAIL;
                // A failed load is only recorded here; the retry waits until the next showAd.
                adReport((byte) 21);
            }

            @Override
            public void onADOpened() {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClicked() {
                Log.i(TAG, "onADClicked");
                adReport((byte) 2);
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADClosed() {
                Log.i(TAG, "onADClosed");
                DeviceUtils.dismissTaskBar(mActivity);
                DeviceUtils.dismissVirtualKey(mActivity);
                // Preloading after the close means the next showAd usually either shows at once or
                // waits for this load.
                loadAd();
            }

            @Override
            public void onVideoCached() {
            }
        });
        mLoadingStatus = TYPE_LOADING;
        mUnifiedInterstitialAD.loadAD();
    }

    /**
     * Returns true when the ad was shown or queued behind the current load, and false when a new
     * load had to start or show threw.
     */
    public boolean showAd() {
        // 仍在加载时，等加载完成后再展示
        if (mLoadingStatus == TYPE_LOADING) {
            mShowType = TYPE_WAIT_SHOWING;
            return true;
        }
        // For example, showAd right after construction finds status 0 and no ad, so it starts a
        // load and returns false; a second call during that load returns true, and the ad shows on
        // receipt.
        if (mUnifiedInterstitialAD == null || mLoadingStatus == TYPE_LOAD_FAIL) {
            mShowType = TYPE_DISMISS;
            loadAd();
            return false;
        }

        try {
            mShowType = TYPE_SHOWING;
            mUnifiedInterstitialAD.show();
            // Exposure is counted here after show, since the SDK exposure callback is empty.
            adReport((byte) 1);
            Log.i(TAG, "showAd success");
        } catch (Exception e) {
            Log.e(TAG, "showAd: ", e);
            return false;
        }
        return true;
    }

    /**
     * Releases the activity reference and destroys the SDK ad if one was created.
     */
    public void destroy() {
        mActivity = null;
        if (mUnifiedInterstitialAD != null) {
            mUnifiedInterstitialAD.destroy();
        }
    }

    private void adReport(byte actionType) {
        gamemoneysdk_sdk_ad_action adReporter = new gamemoneysdk_sdk_ad_action();
        // The game name is reported both as the schedule id and as the game name.
        String scheduleId = mGameName;
        adReporter.doReportEx(scheduleId, mAdId, "", actionType, "游戏内插屏",
                mGameName, "模板插屏", "优量汇");
    }
}
