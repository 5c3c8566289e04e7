// Stand-in for the GDT (Tencent Youlianghui) ad SDK's GDTAdSdk: start succeeds once initialised.
package com.qq.e.comm.managers;

import android.content.Context;

import standin.Ads;

public class GDTAdSdk {
    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    private static String appId;

    /**
     * Only stores appId here; GDT also initialises with the context.
     */
    public static void initWithoutStart(Context context, String appId) {
        GDTAdSdk.appId = appId;
    }

    public static void start(OnStartListener listener) {
        Ads.post(() -> {
            if (appId == null) {
                listener.onStartFailed(new IllegalStateException("initWithoutStart not called"));
            } else {
                listener.onStartSuccess();
            }
        });
    }
}
