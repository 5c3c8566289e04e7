// Stand-in for the HUAWEI Ads SDK's RewardAd: loads without a network request; the video "plays"
// at once: opened, rewarded, closed. Events are posted on the main looper.
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.VideoConfiguration;

import standin.Ads;

public class RewardAd {
    /** The error code of showing an ad that is not loaded. */
    private static final int NOT_LOADED = 1;

    private final Context context;
    private final String adId;
    private boolean loaded;

    public RewardAd(Context context, String adId) {
        this.context = context;
        this.adId = adId;
    }

    /** The placeholder has no video to configure. */
    public void setVideoConfiguration(VideoConfiguration configuration) {
    }

    public void loadAd(AdParam param, RewardAdLoadListener listener) {
        int e = Ads.error(context, adId);
        Ads.post(() -> {
            loaded = e == 0;
            if (loaded) {
                listener.onRewardedLoaded();
            } else {
                listener.onRewardAdFailedToLoad(e);
            }
        });
    }

    public void show(Activity activity, RewardAdStatusListener listener) {
        if (!loaded) {
            Ads.post(() -> listener.onRewardAdFailedToShow(NOT_LOADED));
            return;
        }
        loaded = false;
        Ads.post(listener::onRewardAdOpened);
        Ads.post(() -> listener.onRewarded(new Reward()));
        Ads.post(listener::onRewardAdClosed);
    }

    public void destroy() {
        loaded = false;
    }
}
