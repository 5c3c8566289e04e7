// Stand-in for the HUAWEI Ads SDK's AdParam: the request parameters (none are set here).
package com.huawei.hms.ads;

public class AdParam {
    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
