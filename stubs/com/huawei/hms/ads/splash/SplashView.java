// Stand-in for the HUAWEI Ads SDK's SplashView: loads a placeholder splash (no network request); once
// on screen it counts down 5 s, can be skipped, then dismisses. Events are posted on the main looper.
package com.huawei.hms.ads.splash;

import android.content.Context;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdParam;

import standin.Ads;

public class SplashView extends FrameLayout {
    public interface SplashAdLoadListener {
        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);

        void onAdDismissed();
    }

    private SplashAdDisplayListener displayListener;

    public SplashView(Context context) {
        super(context);
    }

    /** The placeholder plays no sound, so it never takes audio focus. */
    public void setAudioFocusType(int type) {
    }

    public void setAdDisplayListener(SplashAdDisplayListener listener) {
        displayListener = listener;
    }

    /**
     * orientation is ignored here; the HUAWEI SDK picks the splash layout by it.
     */
    public void load(String adId, int orientation, AdParam param, SplashAdLoadListener listener) {
        int e = Ads.error(getContext(), adId);
        Ads.post(() -> {
            if (e != 0) {
                listener.onAdFailedToLoad(e);
                return;
            }
            addView(Ads.splash(getContext(), Ads.HW, new Ads.SplashEvents() {
                @Override
                public void shown() {
                    displayListener.onAdShowed();
                }

                @Override
                public void click() {
                    displayListener.onAdClick();
                }

                @Override
                public void end(boolean skipped) {
                    listener.onAdDismissed();
                }
            }), -1, -1);
            listener.onAdLoaded();
        });
    }
}
