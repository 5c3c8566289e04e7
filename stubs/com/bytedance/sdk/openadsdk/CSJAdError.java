// Stand-in for the CSJ (Pangle) ad SDK's CSJAdError: why a splash request failed.
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
    private final String msg;

    CSJAdError(int code, String msg) {
        this.msg = code + " " + msg;
    }

    public String getMsg() {
        return msg;
    }
}
