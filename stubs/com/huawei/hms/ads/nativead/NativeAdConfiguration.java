// Stand-in for the HUAWEI Ads SDK's NativeAdConfiguration; the placeholder ad's layout is fixed.
package com.huawei.hms.ads.nativead;

public class NativeAdConfiguration {
    public static class Builder {
        public Builder setMediaAspect(int aspect) {
            return this;
        }

        public Builder setRequestMultiImages(boolean multiple) {
            return this;
        }

        public Builder setChoicesPosition(int position) {
            return this;
        }

        public NativeAdConfiguration build() {
            return new NativeAdConfiguration();
        }
    }
}
