// Stand-in for the HUAWEI Ads SDK's SplashAdDisplayListener.
package com.huawei.hms.ads.splash;

public interface SplashAdDisplayListener {
    void onAdShowed();

    void onAdClick();
}
