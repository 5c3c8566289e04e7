// Stand-in for the HUAWEI Ads SDK's BannerView: loads a placeholder banner (no network request)
// with a close mark; events are posted on the main looper.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

import standin.Ads;

public class BannerView extends FrameLayout {
    private String adId;
    private BannerAdSize size = BannerAdSize.BANNER_SIZE_360_57;
    private AdListener listener = new AdListener();

    public BannerView(Context context) {
        super(context);
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setBannerAdSize(BannerAdSize size) {
        this.size = size;
    }

    /** One placeholder creative: there is nothing to refresh. */
    public void setBannerRefresh(long seconds) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdParam param) {
        int e = Ads.error(getContext(), adId);
        Ads.post(() -> {
            if (e != 0) {
                listener.onAdFailed(e);
                return;
            }
            View ad = Ads.banner(getContext(), Ads.HW, size.getHeight(), v -> listener.onAdClicked(), v -> {
                removeAllViews();
                listener.onAdClosed();
            });
            Ads.onShown(ad, () -> listener.onAdImpression());
            removeAllViews();
            addView(ad);
            listener.onAdLoaded();
        });
    }
}
