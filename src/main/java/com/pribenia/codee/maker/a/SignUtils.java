/*
 * Signs a string by appending a fixed key and taking the lowercase hex MD5, which the other side
 * can recompute and compare.
 */
package com.pribenia.codee.maker.a;

import com.pribenia.codee.maker.util.Md5Utils;

/**
 * 响应数据签名：服务端以同样的方式签名data，客户端验签
 */
public class SignUtils {

    private static final String SIGN_KEY = "codee-maker-1.7.3";

    public static String sign(String data) {
        return Md5Utils.md5(data + "&key=" + SIGN_KEY);
    }
}
