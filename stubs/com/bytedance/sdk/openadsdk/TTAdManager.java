// Stand-in for the CSJ (Pangle) ad SDK's TTAdManager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /** The stand-in reads no device data, so it has no permission to ask for. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
