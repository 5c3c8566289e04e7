// Stand-in for the CSJ (Pangle) ad SDK's TTRewardVideoAd: the video "plays" at once: shown,
// reward verified, complete, closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import standin.Ads;

public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verify, int amount, String name, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    private RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity goes unused and nothing appears on screen, unlike the CSJ SDK, which opens a
     * full-screen player.
     */
    public void showRewardVideoAd(Activity activity) {
        Ads.post(listener::onAdShow);
        Ads.post(() -> {
            listener.onRewardVerify(true, 1, "奖励", 0, "");
            listener.onRewardArrived(true, 0, new Bundle());
        });
        Ads.post(listener::onVideoComplete);
        Ads.post(listener::onAdClose);
    }
}
