/*
 * Empty class, used as the parameters type held by Response.
 */
package com.pribenia.codee.maker.loginAndVip.alipay.net;

public class RequestParams {
}
