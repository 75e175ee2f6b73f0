/*
 * Configures the shared RxHttp client from the Application with persistent cookies, ten-second
 * timeouts, two interceptors, debug logging, a default server address from resources and a disk
 * cache for responses. It needs to run before any request is built.
 */
package com.pribenia.codee.maker.util;

import android.app.Application;

import com.pribenia.codee.maker.R;
import com.pribenia.codee.maker.base.FormEncryptInterceptor;
import com.pribenia.codee.maker.base.ResponseCheckInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.param.RxHttp;

public class RxHttpInit {
    private static final String RX_HTTP_COOKIE = "RxHttpCookie";
    private static final String RX_HTTP_CACHE = "RxHttpCache";

    public static void initRxHttp(Application application) {
        // Cookie持久化到本地
        File cookie = new File(application.getExternalCacheDir(), RX_HTTP_COOKIE);
        RxHttp.init(new OkHttpClient.Builder()
                // 设置一个cookie持久化器(若想在App的不同启动之间能共享cookie则需要实现Cookie的持久化)
                .cookieJar(new rxhttp.wrapper.cookie.CookieStore(cookie))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new FormEncryptInterceptor())
                .addInterceptor(new ResponseCheckInterceptor())
                .build());
        RxHttp.setDebug(true, true);
        RxHttp.setDefaultDomain(application.getString(R.string.server_url));
        // 缓存目录、缓存大小及缓存模式
        RxHttpPlugins.setCache(new File(application.getExternalCacheDir(), RX_HTTP_CACHE), 100000L, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        // A parameter named time is left out of the cache key, so requests that differ only in it
        // share one cache entry.
        RxHttpPlugins.setExcludeCacheKeys("time");
    }
}
