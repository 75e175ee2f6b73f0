/*
 * Starts the ad SDK once per process and reports readiness through a TTAdSdk.Callback. initAds
 * builds a TTAdConfig from AdConfig's app id and a personal-ads flag read from the "ADNotice"
 * preferences, and calls TTAdSdk.init if that has not succeeded yet. It then either calls success
 * at once when the SDK is ready or waits on TTAdSdk.start. setPersonalAdsEnabled stores a new flag
 * and pushes it to the running SDK.
 */
package com.pribenia.codee.maker.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.pribenia.codee.maker.App;
import com.pribenia.codee.maker.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSdkManager {

    /**
     * Holds TTAdSdk.init's result; a false result lets a later call try init again.
     */
    private static boolean initialized = false;

    private static TTAdConfig buildAdConfig() {
        String appId = AdConfig.getAppId();
        String appData = buildPersonalAdsData(isPersonalAdsEnabled());
        return new TTAdConfig.Builder()
                .appId(appId)
                .directDownloadNetworkType()
                .data(appData)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(false)
                .supportMultiProcess(false) //是否支持多进程，true支持, false不支持
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return false;
                    }

                    @Override
                    public boolean alist() {
                        return false;
                    }
                })
                .build();
    }

    private static void initSdk(TTAdSdk.Callback callback) {
        if (!initialized) {
            // The app id is read only on the first successful init, so later AdConfig.setAppId
            // calls do not reach the SDK through this path.
            initialized = TTAdSdk.init(App.getInstance(), buildAdConfig());
        }
        notifyReady(callback);
    }

    private static void notifyReady(TTAdSdk.Callback callback) {
        // When the SDK is already ready, success is called synchronously on the caller's thread.
        if (TTAdSdk.isSdkReady()) {
            if (callback != null) {
                callback.success();
            }
        } else {
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    if (callback != null) {
                        callback.success();
                    }
                }

                @Override
                public void fail(int code, String msg) {
                    if (callback != null) {
                        callback.fail(code, msg);
                    }
                }
            });
        }
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    /**
     * Yields [{"name":"personal_ads_type","value":"1"}] when enabled, or the same with value "0"
     * otherwise; if building the JSON throws, an empty string is returned.
     */
    private static String buildPersonalAdsData(boolean enabled) {
        String result = "";
        try {
            JSONArray dataArray = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("name", "personal_ads_type");
            object.put("value", enabled ? "1" : "0");
            dataArray.put(object);
            result = dataArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isPersonalAdsEnabled() {
        SharedPreferences preferences = App.getInstance().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        // Defaults to true when no choice was ever stored.
        return preferences.getBoolean("isOpen", true);
    }

    public static void initAds(TTAdSdk.Callback callback) {
        initSdk(callback);
    }

    public static boolean isSdkReady() {
        // Both the local init result and the SDK's state must agree; the splash and
        // BannerAdManager check this before creating or loading ads.
        return initialized && TTAdSdk.isSdkReady();
    }

    public static Boolean isRestrictedChannel() {
        String publishChannel = App.getInstance().getString(R.string.umeng_channel);
        // True only for the vivo, xiaomi and baidu channels.
        return "vivo".equals(publishChannel) || "xiaomi".equals(publishChannel) || "baidu".equals(publishChannel);
    }
    public static void setPersonalAdsEnabled(boolean enabled) {
        SharedPreferences preferences = App.getInstance().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("isOpen", enabled).apply();
        // Updating the live SDK config applies the choice without another init.
        TTAdSdk.updateAdConfig(
                new TTAdConfig.Builder()
                        .data(buildPersonalAdsData(enabled))
                        .build());
    }
}
