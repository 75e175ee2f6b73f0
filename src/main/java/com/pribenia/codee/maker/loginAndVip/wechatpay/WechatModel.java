/*
 * Payment order of number, price, description, package name and notify URL. All five are fixed
 * once by the constructor.
 */
package com.pribenia.codee.maker.loginAndVip.wechatpay;

/**
 * 微信支付订单
 */
public class WechatModel {
    private final String orderNo;
    private final String price;
    private final String body;
    private final String packageName;
    private final String notifyUrl;

    public WechatModel(String orderNo, String price, String body, String packageName, String notifyUrl) {
        this.orderNo = orderNo;
        this.price = price;
        this.body = body;
        this.packageName = packageName;
        this.notifyUrl = notifyUrl;
    }

}
