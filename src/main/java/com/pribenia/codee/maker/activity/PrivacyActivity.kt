/*
 * Shows one of three policy pages in a web view, chosen by the "type" extra. Type 0 asks the
 * server for a privacy-page URL and falls back to a bundled asset. Type 2 loads a bundled
 * purchase-terms page, and any other value loads the bundled user agreement. One page-finished
 * listener, registered before any load, fills in the company and app names on whichever page
 * appears. It adds VIP text for type 2 and a personalised-ad notice for restricted channels.
 * Callers open it through start, which ignores a null context.
 */
package com.pribenia.codee.maker.activity

import android.content.Context
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.ad.AdSdkManager
import com.pribenia.codee.maker.base.BaseActivity
import com.pribenia.codee.maker.loginAndVip.model.ChannelIdConfig
import com.pribenia.codee.maker.loginAndVip.model.PolicyInfoModel
import com.rxjava.rxlife.RxLife
import io.reactivex.rxjava3.observers.ResourceObserver
import kotlinx.android.synthetic.main.activity_privacy.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SimpleParser

class PrivacyActivity: BaseActivity() {

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val type = intent.getIntExtra("type", 0)
        webView.settings.defaultTextEncodingName = "UTF-8"
        webView.setOnPageFinishedListener {
            // These calls assume the loaded page defines setCompany, textModify and the other
            // functions; every result callback is empty, so return values are discarded.
            webView.evaluateJavascript("setCompany('${getString(R.string.app_company_name)}')") { }
            webView.evaluateJavascript("textModify('${getString(R.string.app_name)}')") {

            }
            if (type == 2) {
                webView.evaluateJavascript("setVipContent('条形码制作，二维码制作，批量操作，无广告打扰')") {

                }

            }

            // The extra notice is injected only when AdSdkManager reports a restricted channel,
            // whatever the page type.
            val noticeState = AdSdkManager.isRestrictedChannel()
            if (noticeState) {
                webView.evaluateJavascript("setNotice('3.若您不想接受个性化广告服务，您可以在【我的-个性化推荐】进行关闭管理。若您选择关闭，您看到的广告数量不会减少，但本产品将不再向您展示个性化广告，您看到的广告将可能与您的偏好相关度降低')") {

                }

            }
        }
        // Only 0 and 2 are matched explicitly; for example type 1, or any unexpected value, falls
        // through to the user agreement.
        when (type) {
            0 -> {
                topBar.setTitle("隐私政策")
                loadPolicyInfo()
            }

            2 -> {
                topBar.setTitle("购买须知")
                webView.loadUrl("file:///android_asset/vip.html")

            }

            else -> {
                topBar.setTitle("用户协议")
                webView.loadUrl("file:///android_asset/user_agreement.html")
            }
        }
    }

    private fun loadPolicyInfo() {
        showLoading("加载中...")
        // Sends the app id and channel id as form fields and parses the reply into
        // PolicyInfoModel; RxLife.toMain delivers the callbacks on the main thread, bound to this
        // activity.
        RxHttp.postForm("api/getPolicyInfo")
            .add("umengid", "com.pribenia.codee.maker")
            .add("channelId", ChannelIdConfig.getValue())
            .asParser(PolicyInfoParser())
            .to(RxLife.toMain(this))
            .subscribe(object : ResourceObserver<PolicyInfoModel>(){
                override fun onNext(model: PolicyInfoModel) {
                    println("onNext: $model")
                    // A code of 200 builds the URL as server_url + "m/" + pageUrl, so a pageUrl of
                    // "p.html" loads "<server_url>m/p.html"; any other code shows the bundled
                    // privacy page.
                    if (model.code == 200) {
                        webView.loadUrl("${getString(R.string.server_url)}m/${model.obj.pageUrl}")
                    } else {
                        webView.loadUrl("file:///android_asset/privacy_policy.html")
                    }
                }

                // onComplete does not follow an error, so loading is dismissed here as well.
                override fun onError(e: Throwable) {
                    println("onError: ${e.printStackTrace()}")
                    webView.loadUrl("file:///android_asset/privacy_policy.html")
                    dismissLoading()
                }

                override fun onComplete() {
                    dismissLoading()
                    println("onComplete")
                }
            })
    }

    /**
     * A named subclass fixes the generic type argument, which SimpleParser reads from its subclass
     * to know what to parse into.
     */
    class PolicyInfoParser : SimpleParser<PolicyInfoModel>()

    override fun getLayoutId() = R.layout.activity_privacy

    companion object {
        @JvmStatic
        fun start(context: Context?, type: Int) {
            if (context == null) {
                return
            }

            context.startActivity<PrivacyActivity>("type" to type)
        }
    }
}
