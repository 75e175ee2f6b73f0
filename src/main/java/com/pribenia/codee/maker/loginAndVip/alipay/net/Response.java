/*
 * Serializable holder for a request's outcome: url, body text, status code, exception, listener
 * and parameters. Each is accessed through a same-named pair of methods instead of get and set.
 */
package com.pribenia.codee.maker.loginAndVip.alipay.net;

import java.io.Serializable;

public class Response implements Serializable {
    private HttpListener httpListener;
    private String url;
    private String body;
    private int code;
    private Exception exception;
    private RequestParams requestParams;

    public RequestParams requestParams() {
        return this.requestParams;
    }

    public void requestParams(RequestParams requestParams) {

    }

    public HttpListener listener() {
        return this.httpListener;
    }

    public void listener(HttpListener httpListener) {
        this.httpListener = httpListener;
    }

    public String url() {
        return this.url;
    }

    public void url(String url) {
        this.url = url;
    }

    public String body() {
        return this.body;
    }

    public void body(String body) {
        this.body = body;
    }

    /**
     * Plain int, so 0 until code(int) is called.
     */
    public int code() {
        return this.code;
    }

    public void code(int code) {
        this.code = code;
    }

    public Exception exception() {
        return this.exception;
    }

    public void exception(Exception exception) {
        this.exception = exception;
    }


}
