/*
 * Wraps one banner view from the ad SDK, loads it with an app id and a code id, and places it in a
 * container supplied by the caller. Two fields track progress: the loading status, set by loadAd
 * and the SDK callbacks, and the show type, set by showAd and dismissAd. A showAd call while a
 * load is running only marks the banner as waiting, and onADReceive then shows it. After a failed
 * load, showAd starts a new load with the stored ids. No-ad, exposure and click callbacks are
 * reported through adReport.
 */
package com.talrario.gdtfit;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cmcm.cmgame.report.gamemoneysdk_sdk_ad_action;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

/**
 * 广点通BannerAd
 */
public class GDTBannerAd implements UnifiedBannerADListener {

    private static final String TAG = "gamesdk_gdtBanner";
    private Activity mActivity;

    private UnifiedBannerView mBannerAdView;

    private String mAppId;

    private String mCodeId;

    private String mGameName;

    private String mGameId;

    private ViewGroup mAdContainer;

    /**
     * The loading constants and the show constants share the values 1 to 3 but belong to separate
     * fields, so they must never be compared across fields.
     */
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_LOAD_SUCCESS = 2;
    private static final int TYPE_LOAD_FAIL = 3;

    private static final int TYPE_SHOWING = 1;
    private static final int TYPE_WAIT_SHOWING = 2;
    private static final int TYPE_DISMISS = 3;


    /**
     * Starts at 0, which matches none of the loading constants, until a load with valid ids
     * begins.
     */
    private int mLoadingStatus;

    private int mShowType = TYPE_DISMISS;


    public GDTBannerAd(Activity activity, final ViewGroup adContainer) {
        mActivity = activity;
        mAdContainer = adContainer;

    }

    /**
     * Retries with the ids stored by the last public call; showAd uses it when the previous load
     * failed.
     */
    private void loadAd() {
        loadAd(mAppId, mCodeId, mGameName, mGameId);
    }

    public void loadAd(String appId,
                       String codeId,
                       String gameName,
                       String gameId) {
        Log.i(TAG, "loadAd");

        // The arguments are stored before validation, so a later retry reuses them even when this
        // call returns early.
        mAppId = appId;
        mCodeId = codeId;
        mGameName = gameName;
        mGameId = gameId;

        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mCodeId)) {
            Log.i(TAG, "loadAd param error and mAppId: " + mAppId + " mCodeId: " + mCodeId);
            return;
        }

        // With an empty id the method has already returned, leaving the loading status unchanged.
        mLoadingStatus = TYPE_LOADING;

        // The previous banner is destroyed before a new view replaces it, so only one SDK view is
        // live at a time.
        if (mBannerAdView != null) {
            mBannerAdView.destroy();
        }

        mBannerAdView = new UnifiedBannerView(mActivity, mAppId, mCodeId, this);
        mBannerAdView.loadAD();
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i(TAG, String.format("Banner onNoAD，eCode = %d, eMsg = %s", adError.getErrorCode(),
                adError.getErrorMsg()));
        mLoadingStatus = TYPE_LOAD_FAIL;
        // A missing ad is reported as action 21, an exposure as 1 and a click as 2.
        adReport((byte) 21);
    }


    @Override
    public void onADReceive() {
        Log.i(TAG, "onADReceiv");
        mLoadingStatus = TYPE_LOAD_SUCCESS;

        // 如果是待展示状态
        if (mShowType == TYPE_WAIT_SHOWING) {
            showAd();
        }
    }

    @Override
    public void onADExposure() {
        Log.i(TAG, "onADExposure");
        adReport((byte) 1);
    }

    @Override
    public void onADClosed() {
        Log.i(TAG, "onADClosed");
    }

    @Override
    public void onADClicked() {
        Log.i(TAG, "onADClicked");
        adReport((byte) 2);
    }

    @Override
    public void onADLeftApplication() {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay() {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay() {
        Log.i(TAG, "onADCloseOverlay");
    }

    /**
     * Returns true when the banner was added, or will be added once loading finishes. Returns
     * false when there is no container, when the last load failed (a new load is then started), or
     * when adding the view threw.
     */
    public boolean showAd() {
        if (mAdContainer == null) {
            mShowType = TYPE_DISMISS;
            return false;
        }
        if (mLoadingStatus == TYPE_LOADING) {
            mShowType = TYPE_WAIT_SHOWING;
            return true;
        }
        if (mLoadingStatus == TYPE_LOAD_FAIL) {
            // The show type is reset before reloading, so the reloaded banner is not shown on its
            // own; showAd must be called again.
            mShowType = TYPE_DISMISS;
            loadAd();
            return false;
        }

        try {
            mShowType = TYPE_SHOWING;
            // Clearing the container first leaves only this banner in it, even when showAd runs
            // again for the same view.
            mAdContainer.removeAllViews();
            mAdContainer.addView(mBannerAdView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mAdContainer.setVisibility(View.VISIBLE);
            Log.i(TAG, "showAd success");
        } catch (Exception e) {
            Log.e(TAG, "showAd: ", e);
            return false;
        }
        return true;
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x,
                Math.round(screenSize.x / 6.4f));
    }

    /**
     * Only the view state changes here; the loaded banner is kept, so a later showAd adds it again
     * without reloading.
     */
    public void dismissAd() {
        if (mAdContainer != null) {
            mAdContainer.setVisibility(View.GONE);
            mAdContainer.removeAllViews();
            mShowType = TYPE_DISMISS;
        }
    }

    /**
     * Drops the activity reference and destroys the SDK view; the container reference is kept.
     */
    public void destroy() {
        mActivity = null;
        if (mBannerAdView != null) {
            mBannerAdView.destroy();
        }
    }

    private void adReport(byte actionType) {
        gamemoneysdk_sdk_ad_action adReporter = new gamemoneysdk_sdk_ad_action();
        // The game name is sent both as the schedule id and as the game name.
        String scheduleId = mGameName;
        adReporter.doReportEx(scheduleId, mCodeId, "", actionType, "模板banner",
                mGameName, "模板banner", "优量汇");
    }
}
