package com.mivoria.ads;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.jallerel.mysdk.Config;
import com.jallerel.mysdk.R;
import com.jallerel.mysdk.Util;

/**
 * Starts the CSJ SDK (with GroMore mediation, which GrowSdk's ads go through). hasInited turns true
 * when CSJ reports a successful start; SplashActivity polls it before requesting a CSJ splash.
 */
public class CSJSdk {
    /**
     * Stays false when start fails, because fail only logs. Nothing here ever sets it back to
     * false.
     */
    public static boolean hasInited;

    /**
     * On the first start (consent just given) CSJ also asks for the permissions it needs.
     */
    public static void init(Context context, boolean isFirst) {
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(Config.CSJ_APP_ID)
                .appName(context.getString(R.string.app_name))
                .useMediation(true)
                .build());
        // start runs after init, and hasInited changes only inside success, so the SDK is not
        // known to be ready when init returns.
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                Util.LOGI("csj init success");
                hasInited = true;
            }

            @Override
            public void fail(int code, String msg) {
                Util.LOGI("csj init fail:" + code + " " + msg);
            }
        });
        if (isFirst) {
            TTAdSdk.getAdManager().requestPermissionIfNecessary(context);
        }
    }
}
