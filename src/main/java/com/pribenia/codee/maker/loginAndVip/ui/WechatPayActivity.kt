/*
 * Shows a payment page in a WebView with JavaScript on, loading the address passed in the "url"
 * extra.
 */
package com.pribenia.codee.maker.loginAndVip.ui

import android.content.Context
import android.content.Intent
import android.webkit.WebViewClient
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.base.BaseActivity
import kotlinx.android.synthetic.main.activity_wechat_pay.*

/**
 * 网页支付：打开订单页，完成后返回会员页
 */
class WechatPayActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_wechat_pay

    override fun init() {
        topBar.setTitle("微信支付")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        payWebView.settings.javaScriptEnabled = true
        payWebView.webViewClient = WebViewClient()
        // A missing extra loads an empty address.
        payWebView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    // Only builds the Intent with the extra; the caller still has to start it. Because of
    // @JvmField, Java code reaches it as WechatPayActivity.launcher.
    class Launcher {
        fun start(context: Context, url: String): Intent =
            Intent(context, WechatPayActivity::class.java).putExtra("url", url)
    }

    companion object {
        @JvmField
        val launcher = Launcher()
    }
}
