/*
 * Read-only holder of a WeChat access token and openid, with no setters or constructor.
 */
package com.pribenia.codee.maker.loginAndVip.wechatpay;

/**
 * 微信授权换取的access_token
 */
public class WechatLoginModel {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
