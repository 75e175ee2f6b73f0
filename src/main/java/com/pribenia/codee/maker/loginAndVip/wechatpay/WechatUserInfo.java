/*
 * Read-only WeChat profile of openid and nickname, with errcode kept as a String, not a number.
 */
package com.pribenia.codee.maker.loginAndVip.wechatpay;

/**
 * 微信用户信息；出错时errcode不为空
 */
public class WechatUserInfo {
    private String errcode;
    private String openid;
    private String nickname;

    public String getErrcode() {
        return errcode;
    }

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }
}
