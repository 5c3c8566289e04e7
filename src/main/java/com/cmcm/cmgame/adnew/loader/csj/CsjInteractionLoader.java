/*
 * Loads one interaction express ad through TTAdSdk and renders it. Only after rendering succeeds
 * does it mark the loader as loaded, through the listener proxy. A load error goes to the proxy's
 * onAdFailed, while an empty result or a render failure calls loadNext directly, so the chain
 * moves on in each case. The ad is kept in a field so a later show() can display it on the
 * activity and destroy() can release it.
 */
package com.cmcm.cmgame.adnew.loader.csj;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.adnew.data.AdConfig;
import com.cmcm.cmgame.adnew.data.AdParams;
import com.cmcm.cmgame.adnew.listener.IAdListener;
import com.cmcm.cmgame.adnew.source.AdSource;
import com.cmcm.cmgame.common.log.for_;
import com.cmcm.cmgame.gamedata.if__2;

import java.util.List;

public class CsjInteractionLoader extends BaseCsjLoader{

    private TTNativeExpressAd mTtNativeExpressAd;

    public CsjInteractionLoader(@NonNull Activity activity, @NonNull AdConfig adConfig,
                                @Nullable AdSource adSource, @Nullable IAdListener adListener,
                                @Nullable AdParams adParams) {
        super(activity, adConfig, adSource, adListener, adParams);
    }

    @Override
    protected void doLoadSelf() {
        TTAdManager tTAdManager = TTAdSdk.getAdManager();
        // Uses the application context, because destroy() may clear activity before the SDK
        // answers.
        TTAdNative adNative = tTAdManager.createAdNative(applicationContext);
        adNative.loadInteractionExpressAd(createAdSlot(), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                for_.do__3(TAG, "CsjInteractionLoader  onError - code: " + code + " message: " + message);
                if(null != adListener) {
                    adListener.onAdFailed("onError", code, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ttNativeExpressAds) {
                // A null or empty result moves to the next loader without the unget-ad or
                // error-detail reports.
                if (ttNativeExpressAds == null || ttNativeExpressAds.isEmpty()) {
                    loadNext();
                    return ;
                }
                for_.do__3(TAG, "CsjInteractionLoader load success express : " + ttNativeExpressAds.size());
                // Only the first ad is kept, matching the count of 1 requested in createAdSlot;
                // the list is then cleared.
                mTtNativeExpressAd = ttNativeExpressAds.get(0);
                ttNativeExpressAds.clear();

                render(mTtNativeExpressAd);
            }
        });
    }

    private AdSlot createAdSlot() {
        // The defaults of 320 wide by 0 high apply only when if__2.case__2() returns null;
        // otherwise both sizes come from the object it returns.
        float express_height = 0L;
        float express_width = 320L;
        if (if__2.case__2() != null) {
            express_height = if__2.case__2().getExpress_height();
            express_width = if__2.case__2().getExpress_width();
        }
        return new AdSlot.Builder()
                .setCodeId(adId)
                .setExpressViewAcceptedSize(express_width, express_height)
                .setImageAcceptedSize(640, 320)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .build();
    }

    private void render(TTNativeExpressAd ttNativeExpressAd) {
        ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                if(null != adListener){
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onAdClicked(View adView, int type) {
                if(null != adListener){
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onAdShow(View adView, int type) {
                if(null != adListener){
                    adListener.onAdShowed();
                }

            }
            @Override
            public void onRenderFail(View adView, String msg, int code) {
                // A render failure skips the proxy's onAdFailed. The chain moves on and report
                // code 40 is sent instead of the unget-ad and error-detail reports.
                loadNext();
                report((byte)40);
            }

            @Override
            public void onRenderSuccess(View adView, float express_width, float express_height) {
                if(null != adListener){
                    // Success is signalled only here, so show() treats this loader as ready only
                    // once its view has rendered.
                    adListener.onAdLoaded();
                }
            }
        });
        // Called after the listener is set, so onRenderSuccess or onRenderFail reach it.
        ttNativeExpressAd.render();
    }

    @Override
    protected void doShowSelf() {
        // Does nothing when no ad is kept or after destroy(), which clears activity.
        if(mTtNativeExpressAd == null || activity == null) return;
        mTtNativeExpressAd.showInteractionExpressAd(activity);
    }

    @Override
    public void destroy() {
        // The base destroy runs first and tears down the later loaders in the chain; then this
        // loader's ad is released and dropped.
        super.destroy();
        if (mTtNativeExpressAd != null) {
            mTtNativeExpressAd.destroy();
            mTtNativeExpressAd = null;
        }
    }
}
