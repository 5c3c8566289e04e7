// Stand-in for the CSJ (Pangle) ad SDK's TTAdNative: serves placeholder ads without any network
// request; each outcome is posted on the main looper. A request fails as a real one would when the
// SDK was never initialised, the device is offline or the code id is empty.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Ads;

public class TTAdNative {
    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    private int error(AdSlot slot) {
        return Ads.error(TTAdSdk.context, slot.codeId);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        int e = error(slot);
        Ads.post(() -> {
            if (e != 0) {
                listener.onError(e, Ads.message(e));
            } else {
                listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context)));
            }
        });
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        int e = error(slot);
        Ads.post(() -> {
            if (e != 0) {
                listener.onError(e, Ads.message(e));
                return;
            }
            List<TTFeedAd> ads = new ArrayList<>();
            // Exactly adCount ads are always returned here, whereas the CSJ SDK may fill fewer
            // than asked.
            for (int i = 0; i < slot.adCount; i++) {
                ads.add(new TTFeedAd(context));
            }
            listener.onFeedAdLoad(ads);
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        int e = error(slot);
        Ads.post(() -> {
            if (e != 0) {
                listener.onError(e, Ads.message(e));
                return;
            }
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        int e = error(slot);
        Ads.post(() -> {
            if (e != 0) {
                listener.onError(e, Ads.message(e));
                return;
            }
            TTRewardVideoAd ad = new TTRewardVideoAd();
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    /**
     * The timeout is ignored, so this stub never fails for slowness, unlike the CSJ SDK, which
     * ends a load that runs past it in onSplashLoadFail.
     */
    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeout) {
        int e = error(slot);
        Ads.post(() -> {
            if (e != 0) {
                listener.onSplashLoadFail(new CSJAdError(e, Ads.message(e)));
                return;
            }
            CSJSplashAd ad = new CSJSplashAd(context);
            listener.onSplashLoadSuccess(ad);
            listener.onSplashRenderSuccess(ad);
        });
    }
}
