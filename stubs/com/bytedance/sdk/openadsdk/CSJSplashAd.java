// Stand-in for the CSJ (Pangle) ad SDK's CSJSplashAd: a placeholder splash with a 5 s countdown.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import standin.Ads;

public class CSJSplashAd {
    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    private SplashAdListener listener;
    private final View view;

    CSJSplashAd(Context context) {
        view = Ads.splash(context, Ads.CSJ, new Ads.SplashEvents() {
            @Override
            public void shown() {
                listener.onSplashAdShow(CSJSplashAd.this);
            }

            @Override
            public void click() {
                listener.onSplashAdClick(CSJSplashAd.this);
            }

            @Override
            public void end(boolean skipped) {
                // 1: skipped, 2: countdown over
                listener.onSplashAdClose(CSJSplashAd.this, skipped ? 1 : 2);
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }
}
