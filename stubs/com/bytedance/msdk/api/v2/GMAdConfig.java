// Stand-in for ByteDance GroMore's GMAdConfig: the SDK set-up (no value is needed offline).
package com.bytedance.msdk.api.v2;

import java.util.Map;

public class GMAdConfig {
    public static class Builder {
        /**
         * These setters ignore their values; GroMore's builder carries them into the SDK set-up.
         */
        public Builder setAppId(String appId) { return this; }
        public Builder setAppName(String appName) { return this; }
        public Builder setDebug(boolean debug) { return this; }
        public Builder setPublisherDid(String did) { return this; }
        public Builder setOpenAdnTest(boolean test) { return this; }
        public Builder setConfigUserInfoForSegment(GMConfigUserInfoForSegment info) { return this; }
        public Builder setPangleOption(GMPangleOption option) { return this; }
        public Builder setPrivacyConfig(GMPrivacyConfig config) { return this; }
        public Builder setLocalExtra(Map<String, Object> extra) { return this; }
        public GMAdConfig build() { return new GMAdConfig(); }
    }
}
