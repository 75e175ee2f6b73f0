/*
 * Singleton for WeChat login. init must run first to create the API and register it with the app
 * id. login then stores the callback and sends an authorization request with a fixed scope and
 * state.
 */
package com.pribenia.codee.maker.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信授权登录
 */
public class WechatAuth {

    private static final WechatAuth instance = new WechatAuth();
    private IWXAPI api;
    /**
     * Holds the callback from the latest login call; a second login replaces the first.
     */
    private AuthCallback callback;

    public abstract static class AuthCallback {
        public abstract void onSuccess(String code);

        public abstract void onFailure();

        public abstract void onCancel();
    }

    public static void init(Context context, String appId) {
        instance.api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        instance.api.registerApp(appId);
    }

    public static WechatAuth getInstance() {
        return instance;
    }

    /**
     * Asks WeChat for an authorization code; without WeChat on the phone it fails at once.
     */
    public void login(AuthCallback callback) {
        this.callback = callback;
        // Before init, api is null, so login reports failure instead of throwing.
        if (api == null || !api.isWXAppInstalled()) {
            callback.onFailure();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "codee_maker_login";
        // false means the request was not sent. true only means it was sent, and onFailure is not
        // called then.
        if (!api.sendReq(req)) {
            callback.onFailure();
        }
    }
}
