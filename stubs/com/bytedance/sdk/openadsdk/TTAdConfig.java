// Stand-in for the CSJ (Pangle) ad SDK's TTAdConfig: the app's id for init.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    String appId;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        /** The name and mediation only label a real SDK's requests. */
        public Builder appName(String appName) {
            return this;
        }

        public Builder useMediation(boolean use) {
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
