// Stand-in for the GDT (Tencent Youlianghui) ad SDK's UnifiedInterstitialAD: loads a placeholder
// (no network request) and shows it full screen until the user closes it.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import standin.Ads;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean valid;
    private boolean destroyed;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    /** The placeholder has no video: video options and durations do not apply. */
    public void setVideoOption(VideoOption option) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void loadAD() {
        valid = false;
        int e = Ads.error(activity, posId);
        Ads.post(() -> {
            if (destroyed) {
                return;
            }
            if (e != 0) {
                listener.onNoAD(new AdError(e, Ads.message(e)));
                return;
            }
            valid = true;
            listener.onADReceive();
            listener.onRenderSuccess();
            listener.onVideoCached();
        });
    }

    public boolean isValid() {
        return valid && !destroyed;
    }

    public void show() {
        valid = false;
        dialog = Ads.showFull(activity, Ads.GDT, listener::onADClicked, listener::onADClosed);
        Ads.post(listener::onADOpened);
        Ads.post(listener::onADExposure);
    }

    /** Closes the shown ad without reporting onADClosed. */
    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
