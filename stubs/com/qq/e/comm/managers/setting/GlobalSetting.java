// Stand-in for the GDT (Tencent Youlianghui) ad SDK's GlobalSetting. These settings only tune what
// a real server sends back; the placeholder ads do not depend on them.
package com.qq.e.comm.managers.setting;

import java.util.Map;

public class GlobalSetting {
    public static void setChannel(int channel) {
    }

    public static void setConvOptimizeInfo(Map<String, Boolean> info) {
    }

    public static void setEnableCollectAppInstallStatus(boolean enable) {
    }

    public static void setPersonalizedState(int state) {
    }
}
