/*
 * Process-wide ad settings kept in static fields. LauncherActivity overwrites the ids and flags
 * from the server reply, and the SDK setup, splash and banner code read them. adEnabled gates the
 * server request and banners, while adDisabled is the runtime switch, set by the server, a failed
 * SDK init or a missing splash code id.
 */
package com.pribenia.codee.maker.ad;

/**
 * 广告配置项
 */
public class AdConfig {

    // 广告模式
    public static int adMode = 1;
    // 穿山甲广告id
    private static String appId = "YOUR_APP_ID";
    private static String splashCodeId = "YOUR_SPLASH_CODE_ID";
    private static String bannerCodeId = "YOUR_BANNER_CODE_ID";
    public static boolean adEnabled = true;
    // 是否关闭广告
    public static boolean adDisabled = false;
    public static boolean splashEnabled = true;

    public static String getBannerCodeId() {
        return bannerCodeId;
    }

    public static void setBannerCodeId(String bannerCodeId) {
        AdConfig.bannerCodeId = bannerCodeId;
    }

    public static void setDialogCodeId(String dialogCodeId) {
    }

    public static void setVideoCodeId(String videoCodeId) {
    }

    public static void setSplashCodeId(String splashCodeId) {
        AdConfig.splashCodeId = splashCodeId;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        AdConfig.appId = appId;
    }

    public static String getSplashCodeId() {
        return splashCodeId;
    }
}
