// Stand-in for the CSJ (Pangle) ad SDK's TTAdSdk: start succeeds once init was given an app id
// (nothing is contacted).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import standin.Ads;

public class TTAdSdk {
    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    /** Set by init; until then every ad request fails as "SDK not initialised". */
    static Context context;
    private static TTAdConfig config;

    public static void init(Context context, TTAdConfig config) {
        TTAdSdk.context = context.getApplicationContext();
        TTAdSdk.config = config;
    }

    public static void start(Callback callback) {
        Ads.post(() -> {
            if (config == null || config.appId == null || config.appId.isEmpty()) {
                callback.fail(Ads.NOT_INIT, "appId为空");
            } else {
                callback.success();
            }
        });
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
