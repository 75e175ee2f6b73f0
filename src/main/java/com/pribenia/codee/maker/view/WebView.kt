/*
 * Extends the platform WebView with JavaScript on and its own WebViewClient, whose onPageFinished
 * calls the stored listener. Assigning another webViewClient later replaces that client, so the
 * listener would stop firing.
 */
package com.pribenia.codee.maker.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebViewClient

/**
 * WebView that reports each finished page load to one listener.
 */
class WebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    android.webkit.WebView(context, attrs) {

    /**
     * A no-op until a listener is set.
     */
    private var onPageFinished: () -> Unit = {}

    init {
        @Suppress("SetJavaScriptEnabled")
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: android.webkit.WebView, url: String?) {
                onPageFinished()
            }
        }
    }

    fun setOnPageFinishedListener(listener: () -> Unit) {
        onPageFinished = listener
    }
}
