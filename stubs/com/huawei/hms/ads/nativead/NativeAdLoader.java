// Stand-in for the HUAWEI Ads SDK's NativeAdLoader: loads one placeholder native ad (no network
// request); the outcome is posted on the main looper.
package com.huawei.hms.ads.nativead;

import android.content.Context;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;

import standin.Ads;

public class NativeAdLoader {
    public static class Builder {
        private final Context context;
        private final String adId;
        private NativeAd.NativeAdLoadedListener loadedListener;
        private AdListener listener = new AdListener();

        public Builder(Context context, String adId) {
            this.context = context;
            this.adId = adId;
        }

        public Builder setNativeAdLoadedListener(NativeAd.NativeAdLoadedListener listener) {
            loadedListener = listener;
            return this;
        }

        public Builder setAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The configuration is ignored in this stub, unlike the HUAWEI Ads SDK, which applies it
         * to the ad request.
         */
        public Builder setNativeAdOptions(NativeAdConfiguration configuration) {
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(this);
        }
    }

    private final Builder b;

    private NativeAdLoader(Builder builder) {
        b = builder;
    }

    public void loadAd(AdParam param) {
        int e = Ads.error(b.context, b.adId);
        Ads.post(() -> {
            if (e != 0) {
                b.listener.onAdFailed(e);
                return;
            }
            b.loadedListener.onNativeAdLoaded(new NativeAd(b.listener));
            b.listener.onAdLoaded();
        });
    }
}
