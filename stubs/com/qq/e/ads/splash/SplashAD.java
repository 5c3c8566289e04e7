// Stand-in for the GDT (Tencent Youlianghui) ad SDK's SplashAD: fetches a placeholder splash (no
// network request) into the given container; it counts down 5 s, can be skipped, then dismisses.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import standin.Ads;

public class SplashAD {
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;

    /**
     * fetchDelay is ignored here; the GDT SDK uses it as the fetch timeout.
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void showAd(ViewGroup container) {
        int e = Ads.error(activity, posId);
        Ads.post(() -> {
            if (e != 0) {
                listener.onNoAD(new AdError(e, Ads.message(e)));
                return;
            }
            // A fetched ad stays valid for 30 minutes.
            listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000);
            container.removeAllViews();
            container.addView(Ads.splash(activity, Ads.GDT, new Ads.SplashEvents() {
                @Override
                public void shown() {
                    listener.onADPresent();
                    listener.onADExposure();
                }

                @Override
                public void tick(long millisLeft) {
                    listener.onADTick(millisLeft);
                }

                @Override
                public void click() {
                    listener.onADClicked();
                }

                @Override
                public void end(boolean skipped) {
                    listener.onADDismissed();
                }
            }), -1, -1);
        });
    }
}
