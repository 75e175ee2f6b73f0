/*
 * Provides the sign-up screen, with two routes: an account and password form, or WeChat
 * authorization. registerBtnClick sends each tap to the right handler. The account route checks
 * the inputs and posts a registration form. The WeChat route chains four steps: get an
 * authorization code, swap it for an openid and access token, fetch the user profile, then
 * register with the openid, or log in if the server reports the account already exists. Every
 * success path saves the returned user through UserManager and finishes the screen. A loading
 * dialog opened at the start of a network chain stays up across its steps until a final handler
 * dismisses it.
 */
package com.pribenia.codee.maker.loginAndVip.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.pribenia.codee.maker.App
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.util.Md5Utils
import com.pribenia.codee.maker.util.UserManager
import com.pribenia.codee.maker.util.WechatAuth
import com.pribenia.codee.maker.activity.PrivacyActivity
import com.pribenia.codee.maker.base.BaseActivity
import com.pribenia.codee.maker.loginAndVip.model.ApiModel
import com.pribenia.codee.maker.loginAndVip.wechatpay.WechatLoginModel
import com.pribenia.codee.maker.loginAndVip.wechatpay.WechatUserInfo
import com.rxjava.rxlife.RxLife
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.activity_register.*

import org.jetbrains.anko.startActivity

import rxhttp.wrapper.param.RxHttp

class RegisterActivity : BaseActivity() {

    /**
     * Set from the "isBuy" extra in init. When it is true, a successful registration or login by a
     * user whose isVip is 0 also opens VipActivity before this screen finishes.
     */
    private var isBuy = false

    companion object {

        /**
         * Starts this screen through Anko's startActivity and passes the flag under the "isBuy"
         * key that init reads back. The safe call does nothing when context is null.
         */
        @JvmStatic
        fun start(context: Context?, isBuy: Boolean) {
            context?.startActivity<RegisterActivity>("isBuy" to isBuy)
        }
    }

    override fun init() {
        topBar.addLeftImageButton(R.mipmap.icon_back, R.id.top_bar_left_image).setOnClickListener {
            onBackClick(it)
        }
        topBar.setBackgroundAlpha(0)
        // The launcher is registered inside init, not inside the click handler, because AndroidX
        // requires registerForActivityResult to be called before the activity reaches the started
        // state.
        val turnLoginLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                onTurnLoginResult(it)
            }
        val passwordLogin = topBar
            .addRightTextButton("密码登录", R.id.top_bar_right_text)
        passwordLogin.setTextColor(Color.parseColor("#AEAEAE"))
        passwordLogin.setOnClickListener {
            onPasswordLoginClick(turnLoginLauncher, it)
        }
        // Registers the app id with the WeChat SDK. The wxapi reference is not kept beyond this
        // method.
        val wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        wxapi.registerApp("YOUR_WECHAT_APP_ID")
        isBuy = intent.getBooleanExtra("isBuy", false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    /**
     * Compares the clicked view by identity against the synthetic view properties. A view that
     * matches no branch is ignored.
     */
    fun registerBtnClick(v: View) {
        when (v) {
            passwordOp -> {
                // The eye button's selected state is the only record of whether the password is
                // shown, so the icon and the transformation are both set from it.
                passwordOp.isSelected = !passwordOp.isSelected
                if (passwordOp.isSelected) {
                    passwordOp.setImageResource(R.mipmap.icon_eye_open)
                    et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    passwordOp.setImageResource(R.mipmap.icon_eye_close)
                    et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // Moves the cursor after the last character once the transformation changes. For
                // example, with a 7-character password the cursor goes to index 7.
                et_password.setSelection(et_password.length())
            }
            password1Op -> {
                password1Op.isSelected = !password1Op.isSelected
                if (password1Op.isSelected) {
                    password1Op.setImageResource(R.mipmap.icon_eye_open)
                    et_password1.transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    password1Op.setImageResource(R.mipmap.icon_eye_close)
                    et_password1.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                et_password1.setSelection(et_password1.length())
            }
            register -> {
                validateAndRegister()
            }
            wechatLogin -> {
                onWechatLoginClick()
            }
            agreeLayout -> {
                // agree.isSelected is the consent flag that validateAndRegister and
                // onWechatLoginClick both check. The check icon only mirrors it.
                agree.isSelected = !agree.isSelected
                if (agree.isSelected) {
                    agree.setImageResource(R.mipmap.icon_check_selected)
                } else {
                    agree.setImageResource(R.mipmap.icon_check_normal)
                }
            }
            privateRule -> {
                PrivacyActivity.start(this, 0)
            }
            userRule -> {
                PrivacyActivity.start(this, 1)
            }
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * Only RESULT_OK from the login screen closes this screen too. Any other result, such as
     * backing out of login, returns the user here.
     */
    private fun onTurnLoginResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            finish()
        }
    }

    private fun onPasswordLoginClick(
        turnLoginLauncher: ActivityResultLauncher<Intent>,
        view: View
    ) {
        val intent = Intent(this, LoginActivity::class.java)
        // Passes isBuy on under the same extra key this screen reads.
        intent.putExtra("isBuy",isBuy)
        turnLoginLauncher.launch(intent)
    }

    private fun onWechatLoginClick() {

        // Consent is checked before any WeChat SDK call, so nothing reaches WeChat until the box
        // is ticked.
        if (!agree.isSelected) {
            showInfoDelayed(agreeLayout, "请阅读并勾选用户协议")
            return
        }
        WechatAuth.init(this, "YOUR_WECHAT_APP_ID")
        // onSuccess receives the authorization code that starts the token, profile and
        // registration requests. Failure and cancel only show a message, because no loading dialog
        // has been opened yet.
        WechatAuth.getInstance().login(object : WechatAuth.AuthCallback() {
            override fun onSuccess(code: String) {
                fetchWechatAccessToken(code)
            }

            override fun onFailure() {
                showInfoDelayed(agreeLayout, "登录失败")
            }

            override fun onCancel() {
                showInfoDelayed(agreeLayout, "用户取消")
            }
        })
    }

    /**
     * Checks run in a fixed order, and the first failure shows its message and stops. For example,
     * account "abc12" has 5 characters and is rejected before the password is read. The
     * confirmation must equal the password exactly, and consent is checked last.
     */
    private fun validateAndRegister() {
        val account = et_account.text.toString()
        if (account.isEmpty()) {
            showInfoDelayed(agreeLayout, "请输入账号")
            return
        } else if (account.length < 6) {
            showInfoDelayed(agreeLayout, "账号的长度不能少于6个字符")
            return
        }
        val password = et_password.text.toString()
        if (password.isEmpty()) {
            showInfoDelayed(agreeLayout, "请输入密码")
            return
        } else if (password.length < 6) {
            showInfoDelayed(agreeLayout, "密码的长度不能少于6个字符")
            return
        }
        val pwd1 = et_password1.text.toString()
        if (password != pwd1) {
            showInfoDelayed(agreeLayout, "密码不一致")
            return
        }
        if (!agree.isSelected) {
            showInfoDelayed(agreeLayout, "请阅读并勾选用户协议")
            return
        }
        registerWithAccount(account, password)
    }

    private fun fetchWechatAccessToken(code: String) {
        // The loading dialog opened here is not dismissed on success paths until a final handler
        // runs, so it covers all the requests in the WeChat chain.
        showLoading("正在登录...")
        val url = String.format(
            "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
            "YOUR_WECHAT_APP_ID",
            "YOUR_WECHAT_APP_SECRET",
            code
        )
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle, so the handlers can touch views directly.
        RxHttp.get(url).asClass(WechatLoginModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ model ->
                onAccessTokenResponse(model)
            }, { e ->
                onAccessTokenError(e)
            })

    }

    private fun onAccessTokenResponse(model: WechatLoginModel) {
        val openid = model.openid
        val accessToken = model.access_token
        // Passes the token and openid straight on without dismissing loading, which keeps the
        // dialog up for the profile request.
        fetchWechatUserInfo(openid, accessToken)


    }

    private fun onAccessTokenError(e: Throwable) {
        dismissLoading()
        showInfoDelayed(agreeLayout, "登录失败，请重试")
    }

    private fun fetchWechatUserInfo(openid: String, accessToken: String) {
        val url = String.format(
            "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN",
            accessToken, openid
        )
        RxHttp.get(url).asClass(WechatUserInfo::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ info ->
                onWechatUserInfoResponse(info)
            }, { e ->
                onWechatUserInfoError(e)
            })
    }

    private fun onWechatUserInfoResponse(info: WechatUserInfo) {

        // A non-empty errcode means WeChat returned an error body in place of a profile. A null or
        // empty errcode continues to registration.
        if (info.errcode != null && info.errcode.isNotEmpty()) {
            dismissLoading()
            showInfoDelayed(agreeLayout, "登录失败，请重试")
            return
        }
        registerWechatUser(info)
    }

    private fun onWechatUserInfoError(e: Throwable) {
        dismissLoading()
        showInfoDelayed(agreeLayout, "登录失败，请重试")
    }

    private fun registerWechatUser(info: WechatUserInfo) {
        // Uses the openid as the username and its MD5 hash as the password, with loginType "2".
        // The same hash is later saved on the local user.
        val pwd = Md5Utils.md5(info.openid)
        RxHttp.postForm("api/doRegisterOnNew")
            .add("appid", "YOUR_APP_ID")
            .add("username", info.openid)
            .add("pwd", pwd)
            .add("loginType", "2")
            .add("nickName", info.nickname)
            .add("packageName", App.getInstance().packageName)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ model ->
                onWechatRegisterResponse(pwd, info, model)
            }, { e ->
                onWechatRegisterError(e)
            })
    }

    private fun onWechatRegisterError(e: Throwable) {
        dismissLoading()
        showInfoDelayed(agreeLayout, "网络异常，请重试！")
    }

    private fun onWechatRegisterResponse(pwd: String, info: WechatUserInfo, model: ApiModel) {
        // 200 saves the user and finishes. 1 means the openid is already registered, so a login is
        // attempted. Any other code shows the server message, or a fallback when the message is
        // empty.
        if (model.code == 200) {
            dismissLoading()
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
            val user = model.obj
            user.password = pwd
            UserManager.getInstance().updateUser(user)
            if (isBuy && user.isVip == 0) {
                startActivity<VipActivity>()
            }
            finish()
        } else if (model.code == 1) {
            // Already registered: log in with the openid instead
            loginWithAccount(info.openid!!, info.openid!!)
        } else {
            dismissLoading()
            if (TextUtils.isEmpty(model.msg)) {
                showInfoDelayed(agreeLayout, "网络异常，请重试！")
            } else {
                showInfoDelayed(agreeLayout, model.msg)
            }

        }
    }

    /**
     * Hashes its password argument. The WeChat path passes the openid as both arguments, so the
     * pwd sent here matches the one registerWechatUser computed. Loading stays open from the token
     * request until onLoginResponse.
     */
    private fun loginWithAccount(account: String, password: String) {
        val pwd = Md5Utils.md5(password)
        RxHttp.postForm("api/doLoginOnNew")
            .add("appid", "YOUR_APP_ID")
            .add("username", account)
            .add("pwd", pwd)
            .add("loginType", "2")
            .add("appname", getString(R.string.app_name))
            .add("packageName", App.getInstance().packageName)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ model ->
                onLoginResponse(pwd, model)
            }, { e ->
                onLoginError(e)
            })
    }

    private fun onLoginError(e: Throwable) {
        dismissLoading()
        showInfoDelayed(agreeLayout, "登录失败")
    }

    private fun onLoginResponse(pwd: String, model: ApiModel) {
        // Dismisses loading before branching, so both success and failure end the dialog that the
        // WeChat chain opened.
        dismissLoading()
        if (model.code == 200) {
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
            val user = model.obj
            user.password = pwd
            // Stores the hashed password on the user before updateUser, so the saved record holds
            // the same value the server was sent.
            UserManager.getInstance().updateUser(user)
            if (isBuy && user.isVip == 0) {
                startActivity<VipActivity>()
            }
            finish()
        } else {
            if (TextUtils.isEmpty(model.msg)) {
                showInfoDelayed(agreeLayout, "网络异常，请重试！")
            } else {
                showInfoDelayed(agreeLayout, model.msg)
            }

        }
    }


    /**
     * Only the MD5 hash of the password is sent, with loginType "1". The plain password is neither
     * posted nor kept.
     */
    private fun registerWithAccount(account: String, password: String) {
        showLoading("请稍后...")
        val pwd = Md5Utils.md5(password)
        RxHttp.postForm("api/doRegisterOnNew")
            .add("appid", "YOUR_APP_ID")
            .add("username", account)
            .add("pwd", pwd)
            .add("loginType", "1")
            .add("appname", getString(R.string.app_name))
            .add("packageName", App.getInstance().packageName)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ model ->
                onRegisterResponse(pwd, model)
            }, { e ->
                onRegisterError(e)
            })
    }


    private fun onRegisterError(e: Throwable) {
        dismissLoading()
        showInfoDelayed(agreeLayout, "网络异常，请重试！")
    }

    private fun onRegisterResponse(pwd: String, model: ApiModel) {
        // Dismisses loading first, so every response ends the dialog opened in
        // registerWithAccount.
        dismissLoading()
        if (model.code == 200) {
            Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show()
            val user = model.obj
            user.password = pwd
            UserManager.getInstance().updateUser(user)
            if (isBuy && user.isVip == 0) {
                startActivity<VipActivity>()
            }
            finish()
        } else {
            // Here, code 1 is shown as "account already exists" and stops. It does not fall back
            // to a login as the WeChat path does.
            if (model.code == 1) {
                showInfoDelayed(agreeLayout, "账号已存在")
            } else {
                if (TextUtils.isEmpty(model.msg)) {
                    showInfoDelayed(agreeLayout, "网络异常，请重试！")
                } else {
                    showInfoDelayed(agreeLayout, model.msg)
                }
            }
        }
    }

    override fun isSystemBarEnabled(): Boolean {
        return true
    }
}
