/*
 * Loads and shows a full-screen interstitial from the ad SDK for one game, using the same loading
 * status and show type fields as the banner wrapper. A showAd call during a load defers to
 * onADReceive, and a failed or never-started load makes showAd start a new one. Closing the ad
 * hides the system bars again and preloads the next ad. Clicks and missing ads are reported from
 * callbacks, and the exposure is reported right after show.
 */
package com.talrario.gdtfit;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.report.gamemoneysdk_sdk_ad_action;
import com.cmcm.cmgame.utils.DeviceUtils;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;

/**
 * 广点通插屏广告
 */
public class GDTInterAd {

    private static final String TAG = "gamesdk_gdtInter";
    private String mAppId;

    private String mCodeId;

    private String mGameId;

    private String mGameName;

    private Activity mActivity;

    private InterstitialAD mInterAd;

    private static final int TYPE_LOADING = 1;
    private static final int TYPE_LOAD_SUCCESS = 2;
    private static final int TYPE_LOAD_FAIL = 3;

    private static final int TYPE_SHOWING = 1;
    private static final int TYPE_WAIT_SHOWING = 2;
    private static final int TYPE_DISMISS = 3;


    private int mLoadingStatus;

    private int mShowType = TYPE_DISMISS;


    public GDTInterAd(Activity activity) {
        mActivity = activity;
    }

    private void loadAd() {
        // Reuses the ids stored by the last public loadAd; before any such call they are null, so
        // the id check returns at once.
        loadAd(mAppId, mCodeId, mGameName, mGameId);
    }

    public void loadAd(String appId,
                       String codeId,
                       String gameName,
                       String gameId) {
        Log.i(TAG, "loadAd");

        // Stored before the check so that retries from showAd and onADClosed use the same ids.
        mAppId = appId;
        mCodeId = codeId;
        mGameName = gameName;
        mGameId = gameId;
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mCodeId)) {
            Log.i(TAG, "loadAd param error and mAppId: " + mAppId + " mCodeId: " + mCodeId);
            return;
        }
        // The old ad is destroyed and dropped first, so the listener below is attached only to the
        // new instance.
        if (mInterAd != null) {
            mInterAd.destroy();
            mInterAd = null;
        }
        mInterAd = new InterstitialAD(mActivity, mAppId, mCodeId);
        mInterAd.setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onNoAD(AdError adError) {
                Log.i(TAG, String.format("Inter onNoAD，adPostId = %s, eCode = %d, eMsg = %s",
                        mCodeId, adError.getErrorCode(), adError.getErrorMsg()));
                mLoadingStatus = TYPE_LOAD_FAIL;
                adReport((byte) 21);
            }

            @Override
            public void onADReceive() {
                Log.i(TAG, "onADReceive");
                mLoadingStatus = TYPE_LOAD_SUCCESS;
                if (mShowType == TYPE_WAIT_SHOWING) {
                    showAd();
                }
            }

            @Override
            public void onADClicked() {
                Log.i(TAG, "onADClicked");
                adReport((byte) 2);
            }

            @Override
            public void onADClosed() {
                Log.i(TAG, "onADClosed");
                // After the ad closes, the status and navigation bars are hidden again and a fresh
                // ad is requested, so the next showAd finds one loading or loaded.
                DeviceUtils.dismissTaskBar(mActivity);
                DeviceUtils.dismissVirtualKey(mActivity);
                loadAd();
            }

            @Override
            public void onADExposure() {
            }
        });
        // Set only once the ids are valid, just before the request starts.
        mLoadingStatus = TYPE_LOADING;
        mInterAd.loadAD();
    }

    public boolean showAd() {
        // 仍在加载时，等加载完成后再展示
        if (mLoadingStatus == TYPE_LOADING) {
            mShowType = TYPE_WAIT_SHOWING;
            return true;
        }
        // Example: showAd before any loadAd finds status 0 and no ad, so it calls the private
        // loadAd, which returns on the null ids, and showAd returns false.
        if (mInterAd == null || mLoadingStatus == TYPE_LOAD_FAIL) {
            mShowType = TYPE_DISMISS;
            // The show type was reset first, so an ad received from this reload waits for another
            // showAd call.
            loadAd();
            return false;
        }

        try {
            mShowType = TYPE_SHOWING;
            mInterAd.show();
            // Exposure is reported as soon as show returns without throwing, not from the SDK
            // exposure callback, which is empty.
            adReport((byte) 1);
            Log.i(TAG, "showAd success");
        } catch (Exception e) {
            Log.e(TAG, "showAd: ", e);
            return false;
        }
        return true;
    }

    public void destroy() {
        mActivity = null;
        if (mInterAd != null) {
            mInterAd.destroy();
        }
    }

    private void adReport(byte actionType) {
        gamemoneysdk_sdk_ad_action adReporter = new gamemoneysdk_sdk_ad_action();
        // The game name doubles as the schedule id in the report.
        String scheduleId = mGameName;
        adReporter.doReportEx(scheduleId, mCodeId, "", actionType, "游戏内插屏",
                mGameName, "模板插屏", "优量汇");
    }
}
