// Stand-in for the CSJ (Pangle) ad SDK's TTFullScreenVideoAd: a full-screen placeholder whose
// "video" completes at once; the user closes it.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import standin.Ads;

public class TTFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scene) {
        Ads.showFull(activity, Ads.CSJ, listener::onAdVideoBarClick, listener::onAdClose);
        Ads.post(listener::onAdShow);
        Ads.post(listener::onVideoComplete);
    }
}
