// Stand-in for the GDT (Tencent Youlianghui) ad SDK's UnifiedBannerView: loads a placeholder banner
// (no network request) with a close mark; outcomes are posted on the main looper.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import standin.Ads;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        int e = Ads.error(getContext(), posId);
        Ads.post(() -> {
            if (e != 0) {
                listener.onNoAD(new AdError(e, Ads.message(e)));
                return;
            }
            View ad = Ads.banner(getContext(), Ads.GDT, 50, v -> listener.onADClicked(), v -> {
                removeAllViews();
                listener.onADClosed();
            });
            Ads.onShown(ad, listener::onADExposure);
            removeAllViews();
            addView(ad);
            listener.onADReceive();
        });
    }
}
