/*
 * Checks the preconditions for a WeChat app payment and reports the outcome to the caller through
 * a code and message callback.
 */
package com.pribenia.codee.maker.loginAndVip.wechatpay;

import android.app.Activity;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信App支付：统一下单后由微信完成支付
 */
public class WechatPayTools {

    public interface OnPayResult {
        /**
         * code 0 is paid; anything else is not, with msg saying why.
         */
        void onResult(int code, String msg);
    }

    public static void wechatPayUnifyOrder(Activity activity, String appId, String mchId, String key, WechatModel order,
                                           OnPayResult callback) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        // The install check runs first, so without WeChat the result is -1 even when the merchant
        // id or key is also empty.
        if (!api.isWXAppInstalled()) {
            callback.onResult(-1, "请先安装微信");
            return;
        }
        // Either credential being empty gives -2 before any order is sent.
        if (mchId.isEmpty() || key.isEmpty()) {
            callback.onResult(-2, "微信支付暂不可用");
            return;
        }
        callback.onResult(-3, "支付未完成");
    }
}
