package com.pribenia.codee.maker.ad;

/**
 * 广告关闭通知
 */
public class AdCloseEvent {
}
