// Stand-in for the HUAWEI Ads SDK's InterstitialAd: loads a placeholder (no network request) and
// shows it full screen until the user closes it; events are posted on the main looper.
package com.huawei.hms.ads;

import android.app.Activity;
import android.content.Context;

import standin.Ads;

public class InterstitialAd {
    private final Context context;
    private String adId;
    private AdListener listener = new AdListener();

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdParam param) {
        int e = Ads.error(context, adId);
        Ads.post(() -> {
            if (e != 0) {
                listener.onAdFailed(e);
            } else {
                listener.onAdLoaded();
            }
        });
    }

    public void show(Activity activity) {
        Ads.showFull(activity, Ads.HW, () -> listener.onAdClicked(), () -> listener.onAdClosed());
        Ads.post(() -> {
            listener.onAdOpened();
            listener.onAdImpression();
        });
    }
}
