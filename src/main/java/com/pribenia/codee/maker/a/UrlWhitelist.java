/*
 * Decides whether a request URL is one of a fixed set of endpoints by matching the end of its
 * encoded path.
 */
package com.pribenia.codee.maker.a;

import okhttp3.HttpUrl;

/**
 * 需要加密请求参数、验签响应的接口（账号与会员）
 */
public class UrlWhitelist {

    private static final String[] PATHS = {
            "api/doRegisterOnNew",
            "api/doLoginOnNew",
            "api/updatePswOnNew",
            "api/userIsVip",
            "api/updateVip",
    };

    public static boolean isWhitelistedUrl(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return false;
        }
        String path = httpUrl.encodedPath();
        for (String whitelisted : PATHS) {
            // The leading slash matches whole segments, so ".../api/userIsVip" matches and
            // ".../xapi/userIsVip" does not. Query strings never affect the match, and a URL
            // HttpUrl cannot parse counts as unlisted.
            if (path.endsWith("/" + whitelisted)) {
                return true;
            }
        }
        return false;
    }
}
