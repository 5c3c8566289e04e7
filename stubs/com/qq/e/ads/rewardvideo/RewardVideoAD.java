// Stand-in for the GDT (Tencent Youlianghui) ad SDK's RewardVideoAD: loads without a network
// request; the video "plays" at once: shown, exposed, reward, complete, closed.
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.Collections;

import standin.Ads;

public class RewardVideoAD {
    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        loaded = false;
        shown = false;
        int e = Ads.error(context, posId);
        Ads.post(() -> {
            if (e != 0) {
                listener.onError(new AdError(e, Ads.message(e)));
                return;
            }
            loaded = true;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    /**
     * Ads do not expire in this stub, unlike GDT, where an ad also stops being valid once it
     * expires.
     */
    public boolean isValid() {
        return loaded;
    }

    public void showAD() {
        shown = true;
        Ads.post(() -> {
            listener.onADShow();
            listener.onADExpose();
        });
        Ads.post(() -> listener.onReward(Collections.singletonMap("transId", posId + System.currentTimeMillis())));
        Ads.post(listener::onVideoComplete);
        Ads.post(listener::onADClose);
    }
}
