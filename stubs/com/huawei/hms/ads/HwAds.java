// Stand-in for the HUAWEI Ads SDK's HwAds: init succeeds; there is no app to install.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {
    public static void init(Context context) {
    }

    public static void setAppInstalledNotify(boolean notify) {
    }
}
