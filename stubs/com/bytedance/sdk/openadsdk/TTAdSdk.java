// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), an ad service that is not rebuilt
// here: the SDK starts, but no ad ever fills, so the app goes on without one.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdConfig config;
    private static TTAdManager manager;

    public interface Callback {
        void success();
        void fail(int code, String msg);
    }

    public static boolean init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        manager = new TTAdManager();
        return true;
    }

    public static void start(Callback callback) {
        if (manager == null) callback.fail(4000, "sdk not initialized");
        else callback.success();
    }

    public static boolean isSdkReady() { return manager != null; }

    public static TTAdManager getAdManager() { return manager; }

    public static void updateAdConfig(TTAdConfig adConfig) {
        if (config != null) config.data = adConfig.data;
    }
}
