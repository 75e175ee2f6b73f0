/*
 * Empty type, used as the listener held by Response.
 */
package com.pribenia.codee.maker.loginAndVip.alipay.net;

public interface HttpListener {
}
