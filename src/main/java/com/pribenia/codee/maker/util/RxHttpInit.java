package com.pribenia.codee.maker.util;

import android.app.Application;

import com.pribenia.codee.maker.base.FormEncryptInterceptor;
import com.pribenia.codee.maker.base.ResponseCheckInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rxhttp.i0;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.param.r;

public class RxHttpInit {
    private static final String RX_HTTP_COOKIE = "RxHttpCookie";
    private static final String RX_HTTP_CACHE = "RxHttpCache";

    static {
        new OkHttpClient.Builder().build();
    }

    public static void initRxHttp(Application application) {
        // Cookie持久化到本地
        File cookie = new File(application.getExternalCacheDir(), RX_HTTP_COOKIE);
        r.p(new OkHttpClient.Builder()
                // 设置一个cookie持久化器(若想在App的不同启动之间能共享cookie则需要实现Cookie的持久化)
                .cookieJar(new rxhttp.j0.d.a(cookie))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new FormEncryptInterceptor())
                .addInterceptor(new ResponseCheckInterceptor())
                .build());
        r.s(true, true);
        // 缓存目录、缓存大小及缓存模式
        i0.h(new File(application.getExternalCacheDir(), RX_HTTP_CACHE), 100000L, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        i0.j("time");
    }
}
