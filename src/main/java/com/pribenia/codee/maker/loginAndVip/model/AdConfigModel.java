/*
 * Ad configuration held as plain fields with getters only. There are no setters or constructor, so
 * each field keeps its default (0 for ints, null for strings) unless a reflective parser such as a
 * JSON library fills it.
 */
package com.pribenia.codee.maker.loginAndVip.model;

/**
 * 广告配置：穿山甲广告id、各渠道关闭广告的版本号和开关
 */
public class AdConfigModel {
    private int code;
    private int status;
    private String adAppId;
    private String splashCodeId;
    private String videoCodeId;
    private String dialogCodeId;
    private String bannerCodeId;
    /**
     * One string per distribution channel, read as is. Nothing here converts them to numbers or
     * compares them with the app version.
     */
    private String xiaomi;
    private String baidu;
    private String huawei;
    private String oppo;
    private String honor;
    private String vivo;
    private String tencent;
    private String three;
    /**
     * Integer switches and modes. Each reads 0 when the source leaves it out, so callers should
     * treat 0 as "not set".
     */
    private int closeAd;
    private int vacationNormal;
    private int adGeneralMode;
    private int isShowSplashAd;
    /**
     * A Umeng id from this configuration; nothing in this class copies it into UmengConfig.
     */
    private String umengId;

    public int getCode() { return code; }
    public int getStatus() { return status; }
    public String getAdAppId() { return adAppId; }
    public String getSplashCodeId() { return splashCodeId; }
    public String getVideoCodeId() { return videoCodeId; }
    public String getDialogCodeId() { return dialogCodeId; }
    public String getBannerCodeId() { return bannerCodeId; }
    public String getXiaomi() { return xiaomi; }
    public String getBaidu() { return baidu; }
    public String getHuawei() { return huawei; }
    public String getOppo() { return oppo; }
    public String getHonor() { return honor; }
    public String getVivo() { return vivo; }
    public String getTencent() { return tencent; }
    public String getThree() { return three; }
    public int getCloseAd() { return closeAd; }
    public int getVacationNormal() { return vacationNormal; }
    public int getAdGeneralMode() { return adGeneralMode; }
    public int getIsShowSplashAd() { return isShowSplashAd; }
    public String getUmengId() { return umengId; }
}
