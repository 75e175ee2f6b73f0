// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), an ad service that is not rebuilt
// here: the SDK starts, but no ad ever fills, so the app goes on without one.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    String appId;
    String data;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) { config.appId = appId; return this; }
        public Builder directDownloadNetworkType(int... types) { return this; }
        public Builder data(String data) { config.data = data; return this; }
        public Builder allowShowNotify(boolean allow) { return this; }
        public Builder debug(boolean debug) { return this; }
        public Builder supportMultiProcess(boolean support) { return this; }
        public Builder customController(TTCustomController controller) { return this; }
        public TTAdConfig build() { return config; }
    }
}
