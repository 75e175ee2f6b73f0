/*
 * Runs a membership purchase screen: it loads exactly three plans from the server, binds them to
 * three cards, and lets the user choose a plan and a payment route: WeChat Pay through the in-app
 * SDK, a web payment page, or Alipay. After a payment succeeds, updateVipOrder reports the order
 * to the server and retries on failure. If it still fails, the local user is marked as VIP. The
 * shared state is curVipType (the chosen plan), isWechatPay and wechatAppPay (the route) and
 * vipList (the loaded plans). Every path then ends in onVipActivated, or, for web payment, in the
 * EventBus handlers once the user is reloaded.
 */
package com.pribenia.codee.maker.loginAndVip.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.pribenia.codee.maker.App
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.util.UserManager
import com.pribenia.codee.maker.util.VipTypeUtils
import com.pribenia.codee.maker.util.alipay.AlipayParamUtils
import com.pribenia.codee.maker.util.alipay.pay.AlipayTask
import com.pribenia.codee.maker.activity.PrivacyActivity
import com.pribenia.codee.maker.ad.AdConfig
import com.pribenia.codee.maker.base.BaseActivity
import com.pribenia.codee.maker.loginAndVip.model.ApiModel
import com.pribenia.codee.maker.loginAndVip.model.User
import com.pribenia.codee.maker.loginAndVip.model.UserEvent
import com.pribenia.codee.maker.loginAndVip.model.UserRefreshEvent
import com.pribenia.codee.maker.loginAndVip.model.VipConfigModel
import com.pribenia.codee.maker.loginAndVip.model.VipGoodsModel
import com.pribenia.codee.maker.loginAndVip.wechatpay.WechatModel
import com.pribenia.codee.maker.loginAndVip.wechatpay.WechatPayTools
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.activity_vip.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

/**
 * Opened through the companion launch method. All network callbacks are bound to this activity's
 * lifecycle through RxLife.toMain, so they arrive on the main thread.
 */
class VipActivity : BaseActivity() {
    /**
     * Server flag from queryVipPriceByKey. When the user pays by WeChat, a value of 1 selects the
     * in-app SDK path and any other value selects web payment.
     */
    private var wechatAppPay: Int = 0
    /**
     * Defaults to true, so WeChat stays the chosen route until the user taps Alipay or
     * loadVipPrices switches it.
     */
    private var isWechatPay = true

    /**
     * Set first in init. Any read before init runs, such as in findSelectedPrice, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var curVipType: String

    /**
     * Linear scan of vipList for the first plan whose productName equals curVipType. Returns that
     * plan's price string, or null when the list is empty or nothing matches.
     */
    private fun findSelectedPrice(): String? {
        for (data in vipList) {
            if (curVipType == data.productName) {
                return data.productPrice
            }
        }
        return null
    }

    /**
     * Shows a loading indicator, posts the price query and, on code 200, stores the pay-mode flag
     * and fills vipList. The cards are bound only when exactly three plans arrive. Any other
     * count, an empty list or a request error opens the retry dialog.
     */
    private fun loadVipPrices() {
        showLoading("")
        RxHttp.postForm("api/queryVipPriceByKey").apply {
            add("key", "")
        }.asClass(VipConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                if (it.code == 200) {
                    wechatAppPay = it.isWechatAppPay
                    // This branch hides the WeChat option and switches the selection and icons to
                    // Alipay, so the open button then takes the Alipay path.
                    if (wechatAppPay == 1 && "".isEmpty()) {
                        findViewById<ImageView>(R.id.payWechat).visibility = View.GONE
                        isWechatPay = false
                        findViewById<ImageView>(R.id.payWechat)
                            .setImageResource(R.mipmap.icon_unselect)
                        findViewById<ImageView>(R.id.payAli)
                            .setImageResource(R.mipmap.icon_pay_ali)
                    }
                    if (!it.obj.isEmpty()) {
                        vipList.addAll(it.obj)
                        // The screen has exactly three cards, so 2 or 4 plans are treated as a
                        // load failure rather than partly bound.
                        if (vipList.size == 3) {
                            bindGoodsPrices()
                        } else {
                            showLoadFailDialog()
                        }
                    } else {
                        showLoadFailDialog()
                    }
                    // Loading is dismissed here only inside the code-200 branch.
                    dismissLoading()
                }

            }) {
                dismissLoading()
                showLoadFailDialog()
            }
    }

    /**
     * Retry budget for updateVipOrder. Starting at 3 allows the first call plus three retries:
     * four server attempts before the local fallback.
     */
    private var retryCount = 3
    /**
     * Writes each plan's name, price and original price into the card whose productName branch it
     * matches. It then copies the price of the card for curVipType into the open button, so the
     * button shows the current selection's price.
     */
    private fun bindGoodsPrices() {
        for (data in vipList) {
            when {
                "" == data.productName -> {
                    findViewById<TextView>(R.id.name2).text = data.productName
                    findViewById<TextView>(R.id.price2).text = "${data.productPrice}"
                    findViewById<TextView>(R.id.originalPrice2).text = "${data.productOriginalPrice}"
                }
                "" == data.productName -> {
                    findViewById<TextView>(R.id.name3).text = data.productName
                    findViewById<TextView>(R.id.price3).text = "${data.productPrice}"
                    findViewById<TextView>(R.id.originalPrice3).text = "${data.productOriginalPrice}"
                }
                "" == data.productName -> {
                    findViewById<TextView>(R.id.name1).text = data.productName
                    findViewById<TextView>(R.id.price1).text = "${data.productPrice}"
                    findViewById<TextView>(R.id.originalPrice1).text = "${data.productOriginalPrice}"
                }
            }
        }
        if (curVipType == "") {
            findViewById<TextView>(R.id.openVip).text = findViewById<TextView>(R.id.price2).text
        } else if (curVipType == "") {
            findViewById<TextView>(R.id.openVip).text = findViewById<TextView>(R.id.price3).text
        } else if (curVipType == "") {
            findViewById<TextView>(R.id.openVip).text = findViewById<TextView>(R.id.price1).text
        }
    }

    /**
     * Reports a paid order to the server with the user's credentials and the plan's type code. On
     * code 200 it stores the returned user. Each failure, whether a non-200 reply or a request
     * error, uses up one retry and calls itself again after 1000 ms. Trace from retryCount 3:
     * failures leave 2, 1, then 0, and the fourth failure falls through to the fallback.
     */
    private fun updateVipOrder(orderNo: String) {
        RxHttp.postForm("api/updateVip").apply {
            add("appid", "")
            add("username", UserManager.getInstance().user.username)
            add("", UserManager.getInstance().user.password)
            add("vipType", VipTypeUtils.getVipTypeCode(curVipType))
            add("orderNo", orderNo)
        }.asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                dismissLoading()
                if (it.code == 200) {
                    val user = it.obj
                    // Copies the locally held password onto the user returned by the server before
                    // it is stored through onVipActivated.
                    user.password = UserManager.getInstance().user.password
                    onVipActivated(user)
                } else {
                    if (retryCount > 0) {
                        retryCount--
                        topBar.postDelayed({
                            updateVipOrder(orderNo)
                        }, 1000)
                    } else {
                        // Fallback once retries are used up: the cached user is marked VIP with
                        // the plan code and order number, and openVipFaild is set so that the
                        // failed server update is recorded on the stored user.
                        dismissLoading()
                        val user = UserManager.getInstance().user
                        user.isVip = 1
                        user.vipType = VipTypeUtils.getVipTypeCode(curVipType)
                        user.orderNo = orderNo
                        user.openVipFaild = true
                        onVipActivated(user)
                    }
                }

            }) {
                dismissLoading()
                // Same retry and fallback as the non-200 branch above, sharing the one retryCount.
                if (retryCount > 0) {
                    retryCount--
                    topBar.postDelayed({
                        updateVipOrder(orderNo)
                    }, 1000)
                } else {
                    dismissLoading()
                    val user = UserManager.getInstance().user
                    user.isVip = 1
                    user.vipType = VipTypeUtils.getVipTypeCode(curVipType)
                    user.orderNo = orderNo
                    user.openVipFaild = true
                    onVipActivated(user)
                }
            }
    }

    /**
     * Common success exit: stores the user, turns off ads through AdConfig, returns RESULT_OK to
     * the caller and closes the screen.
     */
    private fun onVipActivated(user: User) {
        Toast.makeText(this@VipActivity, "会员开通成功", Toast.LENGTH_SHORT).show()
        UserManager.getInstance().updateUser(user)
        AdConfig.adDisabled = true
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Non-cancelable dialog, so the user must choose. The first action closes the screen and the
     * second reloads the prices.
     */
    private fun showLoadFailDialog() {
        val builder = QMUIDialog.MessageDialogBuilder(this)
        builder.setTitle("")
        builder.setMessage("会员数据加载失败")
        builder.setCancelable(false)
        builder.addAction("") { dialog, index ->
            dialog.dismiss()
            finish()
        }
            .addAction(0, "", 0) { dialog, index ->
                dialog.dismiss()
                // Reload goes through loadVipPrices, which appends to vipList again.
                loadVipPrices()
            }
            .create(R.style.TipDialog)
            .show()
    }

    /**
     * Plans from the server, in server order. bindGoodsPrices and findSelectedPrice both read it,
     * matching by productName.
     */
    private val vipList = ArrayList<VipGoodsModel>()

    /**
     * Pays through the WeChat SDK. price arrives already scaled by vipBtnClick, so "30" becomes
     * 3000. The order description is the selected card's name plus the app name.
     */
    private fun payByWechatSdk(price: Int) {
        val orderNo = genOrderNo()
        // Checked before any order is built: an empty order number shows a toast and closes the
        // screen.
        if (TextUtils.isEmpty(orderNo)) {
            Toast.makeText(this@VipActivity, "", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // Picks the card name that matches curVipType. If no branch matches, order stays null and
        // the screen closes below.
        val order: WechatModel? = if (curVipType == "") {
            WechatModel(
                orderNo,
                "$price",
                findViewById<TextView>(R.id.name1).text.toString() + "-" + getString(R.string.app_name),
                packageName,
                "https://www.baidu.com/"
            )
        } else if (curVipType == "") {
            WechatModel(
                orderNo,
                "$price",
                findViewById<TextView>(R.id.name3).text.toString() + "-" + getString(R.string.app_name),
                packageName,
                "https://www.baidu.com/"
            )
        } else if (curVipType == "") {
            WechatModel(
                orderNo,
                "$price",
                findViewById<TextView>(R.id.name2).text.toString() + "-" + getString(R.string.app_name),
                packageName,
                "https://www.baidu.com/"
            )
        } else {
            null
        }
        if (order == null) {
            Toast.makeText(this@VipActivity, "会员信息获取失败", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        showLoading("正在支付，请稍后...")
        // Resets the retry budget so each WeChat SDK payment starts with four updateVipOrder
        // attempts.
        retryCount = 3
        // The result callback is moved onto the UI thread because it touches views and starts
        // further network calls. Code 0 goes on to updateVipOrder, and any other code shows msg
        // under the top bar.
        WechatPayTools.wechatPayUnifyOrder(this, "", "", "", order) { code, msg ->
            runOnUiThread {
                if (code == 0) {
                    updateVipOrder(orderNo)
                } else {
                    dismissLoading()
                    showInfoDelayed(findViewById(R.id.topBar), msg)
                }
            }
        }
    }

    /**
     * Pays through Alipay with the unscaled integer price. The description is the app name,
     * followed by "-" and the selected card's name when curVipType matches a branch.
     */
    private fun payByAlipay(price: Int) {
        val orderNo = genOrderNo()
        if (TextUtils.isEmpty(orderNo)) {
            finish()
            Toast.makeText(this@VipActivity, "", Toast.LENGTH_SHORT).show()
            return
        }
        var goodsName = getString(R.string.app_name)

        if (curVipType == "") {
            goodsName += "-" + findViewById<TextView>(R.id.name1).text
        } else if (curVipType == "") {
            goodsName += "-" + findViewById<TextView>(R.id.name3).text
        } else if (curVipType == "") {
            goodsName += "-" + findViewById<TextView>(R.id.name2).text
        }
        val mPriceTv = "$price"
        // Builds the order parameter map, turns it into the query-string body and a signature,
        // then joins them with "&" into the single order-info string that AlipayTask takes.
        val signedData = AlipayParamUtils.buildOrderParamMap(
            "",
            true,
            App.getInstance().packageName,
            mPriceTv,
            goodsName,
            orderNo
        )
        val bodyPriceParam = AlipayParamUtils.buildOrderParam(signedData)
        val signParam = AlipayParamUtils.getSign(
            signedData, "", true
        )
        val prePayParam = "$bodyPriceParam&$signParam"

        showLoading("正在支付，请稍后...")
        val alipay = AlipayTask(this).apply {
            setOrderInfo(prePayParam)
            // Status "9000" moves on to the server update. Every other status, including "6001",
            // only dismisses loading and shows a message.
            setOnPayListener { status, bodyParam, result ->
                if (TextUtils.equals("9000", status)) {
                    //支付成功
                    updateVipOrder(orderNo)
                } else {
                    //支付失败
                    if (TextUtils.equals("6001", status)) {
                        dismissLoading()
                        showInfoDelayed(findViewById(R.id.topBar), "")
                    } else {
                        dismissLoading()
                        showInfoDelayed(findViewById(R.id.topBar), "")
                    }
                }
            }
            setShowPayLoading(true)
        }
        alipay.pay()
    }

    /**
     * Launcher for the web payment screen. It is registered in init, so startWebPay can only run
     * after init.
     */
    private lateinit var mTurnWechatPay: ActivityResultLauncher<Intent>

    /**
     * Builds the order number "<current millis>_<four-digit number>_<app_type string>".
     * Math.random() lies in [0,1), so (r*9+1)*1000 lies in [1000,10000) and truncates to
     * 1000–9999. For example, r = 0.5 gives 5.5*1000 = 5500.
     */
    private fun genOrderNo(): String {
        val number = (Math.random() * 9 + 1) * 1000
        return "${System.currentTimeMillis()}_${number.toInt()}_${getString(R.string.app_type)}"
    }

    /**
     * Single click handler for the screen. Each branch compares the clicked view by identity
     * against the view looked up by id.
     */
    @SuppressLint("")
    fun vipBtnClick(view: View) {
        when (view) {
            // The two payment branches only flip isWechatPay and swap the selected and unselected
            // icons. Nothing is charged until openVip is tapped.
            findViewById<ImageView>(R.id.payWechat) -> {
                isWechatPay = true
                findViewById<ImageView>(R.id.payWechat).setImageResource(R.mipmap.icon_selected)
                findViewById<ImageView>(R.id.payAli).setImageResource(R.mipmap.icon_pay_wx)
            }
            findViewById<ImageView>(R.id.payAli) -> {
                isWechatPay = false
                findViewById<ImageView>(R.id.payWechat)
                    .setImageResource(R.mipmap.icon_unselect)
                findViewById<ImageView>(R.id.payAli)
                    .setImageResource(R.mipmap.icon_pay_ali)
            }
            // Each plan branch sets curVipType and mirrors that card's price into the open button.
            // It then marks exactly one card selected and sets all three backgrounds so that only
            // one card looks selected.
            findViewById<LinearLayout>(R.id.vipLayout1) -> {
                curVipType = ""
                findViewById<TextView>(R.id.openVip).text =
                    findViewById<TextView>(R.id.price1).text
                findViewById<LinearLayout>(R.id.vipLayout1).isSelected = true
                findViewById<LinearLayout>(R.id.vipLayout2).isSelected = false
                findViewById<LinearLayout>(R.id.vipLayout3).isSelected = false
                findViewById<LinearLayout>(R.id.vipLayout1)
                    .setBackgroundResource(R.mipmap.vip_vip_item_bg_selected1)
                findViewById<LinearLayout>(R.id.vipLayout2)
                    .setBackgroundResource(R.mipmap.vip_vip_item_bg_unselected)
                findViewById<LinearLayout>(R.id.vipLayout3)
                    .setBackgroundResource(R.mipmap.vip_vip_item_bg_unselected)
            }
            findViewById<LinearLayout>(R.id.vipLayout2) -> {
                curVipType = ""
                findViewById<TextView>(R.id.openVip).text =
                    findViewById<TextView>(R.id.price2).text
                findViewById<LinearLayout>(R.id.vipLayout1).isSelected = false
                findViewById<LinearLayout>(R.id.vipLayout2).isSelected = true
                findViewById<LinearLayout>(R.id.vipLayout3).isSelected = false
                findViewById<LinearLayout>(R.id.vipLayout1)
                    .setBackgroundResource(R.mipmap.vip_vip_item_bg_unselected1)
                findViewById<LinearLayout>(R.id.vipLayout2)
                    .setBackgroundResource(R.mipmap.vip_vip_item_bg_selected2)
                findViewById<LinearLayout>(R.id.vipLayout3)
                    .setBackgroundResource(R.mipmap.vip_vip_item_bg_unselected)
            }
            findViewById<LinearLayout>(R.id.vipLayout3) -> {
                curVipType = ""
                findViewById<TextView>(R.id.openVip).text =
                    findViewById<TextView>(R.id.price3).text
                findViewById<LinearLayout>(R.id.vipLayout1).isSelected = false
                findViewById<LinearLayout>(R.id.vipLayout2).isSelected = false
                findViewById<LinearLayout>(R.id.vipLayout3).isSelected = true
                findViewById<LinearLayout>(R.id.vipLayout1)
                    .setBackgroundResource(R.mipmap.vip_vip_item_bg_unselected1)
                findViewById<LinearLayout>(R.id.vipLayout2)
                    .setBackgroundResource(R.mipmap.vip_vip_item_bg_unselected)
                findViewById<LinearLayout>(R.id.vipLayout3)
                    .setBackgroundResource(R.mipmap.vip_vip_item_bg_selected2)
            }
            // Purchase entry point. Users who are already VIP are stopped with a message, and a
            // missing price (plans not loaded or no match) shows the load-failure text instead of
            // paying.
            findViewById<TextView>(R.id.openVip) -> {
                if (UserManager.getInstance().isVip) {
                    showInfoDelayed(topBar, "您已经是会员了")
                    return
                }
                val price = findSelectedPrice()
                if (price.isNullOrEmpty()) {
                    showInfoDelayed(topBar, "会员数据加载失败")
                } else {
                    if (isWechatPay) {
                        // WeChat route: a flag of 1 uses the SDK with price*100, and anything else
                        // opens the web payment page with the raw price string.
                        if (wechatAppPay == 1) {
                            payByWechatSdk(price.toInt() * 100)
                        } else {
                            startWebPay(price)
                        }
                    } else {
                        // price.toInt() is passed unscaled here, unlike the WeChat SDK path.
                        payByAlipay(price.toInt())
                    }
                }
            }
            // Opens PrivacyActivity with argument 2.
            findViewById<TextView>(R.id.buyNow) -> {
                PrivacyActivity.start(this, 2)
            }
        }
    }

    /**
     * Builds a payment page URL from a fresh order number, the raw price, the plan name, the plan
     * type code and the user's name and id. The URL opens through WechatPayActivity. The product
     * name falls through to card 3 when neither earlier branch matches.
     */
    private fun startWebPay(price: String) {
        val productName = if (curVipType == "") {
            findViewById<TextView>(R.id.name1).text.toString() + "-" + getString(R.string.app_name)
        } else if (curVipType == "") {
            findViewById<TextView>(R.id.name2).text.toString() + "-" + getString(R.string.app_name)
        } else {
            findViewById<TextView>(R.id.name3).text.toString() + "-" + getString(R.string.app_name)
        }
        val user = UserManager.getInstance().user
        val url =
            "http://www.order-host.example/m/orderApi/view?code=${genOrderNo()}&amount=$price" +
                    "&name=$productName&remark=$productName&appid=YOUR_APP_ID" +
                    "&vipType=${VipTypeUtils.getVipTypeCode(curVipType)}&username=${user.username}" +
                    "&userid=${user.id}"

        // The result comes back to the launcher registered in init. RESULT_OK triggers a user
        // reload instead of calling updateVipOrder.
        mTurnWechatPay.launch(WechatPayActivity.launcher.start(this, url))
    }

    /**
     * Logged-in users go straight to this screen. Anyone else is sent to RegisterActivity.start
     * with true.
     */
    companion object {
        @JvmStatic
        fun launch(context: Context) {
            if (UserManager.getInstance().isLoggedIn) {
                context.startActivity<VipActivity>()
            } else {
                RegisterActivity.start(context, true)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_vip

    /**
     * Order matters here: EventBus registration comes first so that user events can reach this
     * screen. The default plan is set before any click can read curVipType, and the launcher is
     * registered before it can be launched. Prices load last, once the views are set up.
     */
    override fun init() {
        registerEventBus()

        topBar.setBackgroundAlpha(0)
        topBar.addLeftImageButton(
            R.mipmap.icon_back,
            R.id.qmui_topbar_item_left_back
        ).setOnClickListener {
            finish()
        }

        curVipType = "" //默认套餐
        findViewById<LinearLayout>(R.id.vipLayout1).isSelected = true

        // Adds the strike-through flag to each original-price label, keeping the existing paint
        // flags.
        findViewById<TextView>(R.id.originalPrice1).paintFlags =
            findViewById<TextView>(R.id.originalPrice1).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView>(R.id.originalPrice2).paintFlags =
            findViewById<TextView>(R.id.originalPrice2).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView>(R.id.originalPrice3).paintFlags =
            findViewById<TextView>(R.id.originalPrice3).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // registerForActivityResult must be called before the activity is started. On RESULT_OK it
        // shows a blocking loader and reloads the user. The EventBus handlers below react to the
        // events that follow.
        mTurnWechatPay =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == RESULT_OK) {
                    showBlockingLoading()
                    UserManager.getInstance().loadUser()
                }
            }

        loadVipPrices()
    }

    /**
     * Closes the screen with RESULT_OK only if the user manager now reports VIP. Otherwise the
     * event is ignored and the screen stays open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doUserEvent(event: UserEvent) {
        if (UserManager.getInstance().isVip) {
            Toast.makeText(this@VipActivity, "会员开通成功", Toast.LENGTH_SHORT).show()
            AdConfig.adDisabled = true
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Clears whichever loading indicator is showing, including the blocking one shown after web
     * payment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doUserRefreshEvent(event: UserRefreshEvent) {
        dismissLoading()
    }
}
