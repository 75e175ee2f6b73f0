/*
 * Signs a user in with an account and password. loginBtnClick dispatches taps from the
 * password-visibility toggle, the login button, the agreement checkbox and two policy links. Login
 * goes through validateForm, which requires an account, a password and a ticked agreement.
 * requestLogin then posts the MD5-hashed password along with app identifiers. On a 200 reply the
 * user is stored with that hash. VipActivity may open if the screen was reached for a purchase,
 * and RESULT_OK is returned before finishing.
 */
package com.pribenia.codee.maker.loginAndVip.ui

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast
import com.pribenia.codee.maker.App
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.util.Md5Utils
import com.pribenia.codee.maker.util.UserManager
import com.pribenia.codee.maker.activity.PrivacyActivity
import com.pribenia.codee.maker.base.BaseActivity
import com.pribenia.codee.maker.loginAndVip.model.ApiModel
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

class LoginActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun isSystemBarEnabled(): Boolean {
        return true
    }

    /**
     * Read once in init from the "isBuy" extra, defaulting to false; only the post-login VIP
     * redirect uses it.
     */
    private var fromBuy: Boolean = false

    override fun init() {
        topBar.addLeftImageButton(R.mipmap.icon_back, R.id.top_bar_left_image)
            .setOnClickListener { finish() }
        topBar.setBackgroundAlpha(Color.TRANSPARENT)
        fromBuy = intent.getBooleanExtra("isBuy", false)
    }

    fun loginBtnClick(v: View) {
        // The clicked view is matched by identity against the synthetic view references; a view
        // matching none of them is ignored.
        when (v) {
            passwordOp -> {
                // The toggle's selected state doubles as the visibility flag: selected means the
                // password is shown as plain text.
                passwordOp.isSelected = !passwordOp.isSelected

                if (passwordOp.isSelected) {
                    passwordOp.setImageResource(R.mipmap.icon_eye_open)
                    //显示为密码
                    et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    passwordOp.setImageResource(R.mipmap.icon_eye_close)
                    //隐藏为密码
                    et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // Moves the cursor back to the end of the text after the transformation method is
                // swapped.
                et_password.setSelection(et_password.length())

            }
            login -> {
                validateForm()
            }
            agreeLayout -> {
                // This selected state is the only record of consent; validateForm reads it before
                // allowing a login.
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

    private fun validateForm() {
        val account = et_account.text.toString()
        if (account.isEmpty()) {
            showInfoDelayed(agreeLayout, "请输入账号")
            return
        }

        val password = et_password.text.toString()
        if (password.isEmpty()) {
            showInfoDelayed(agreeLayout, "请输入密码")
            return
        }

        // Checks run in the order account, password, agreement, and the first failure stops the
        // login with its message.
        if (!agree.isSelected) {
            showInfoDelayed(agreeLayout, "请阅读并勾选用户协议")
            return
        }

        requestLogin(account, password)
    }

    private fun requestLogin(account: String, password: String) {
        showLoading("正在登录...")
        // The hash is sent as pwd and is also the value saved as the user's password, so the two
        // stay identical.
        val psw = Md5Utils.md5(password)

        val request = RxHttp.postForm("api/doLoginOnNew")
        request.add("appid", "YOUR_APP_ID")
        request.add("username", account)
        request.add("pwd", psw)
        request.add("loginType", "1")
        request.add("appname", getString(R.string.app_name))
        request.add("packageName", App.getInstance().packageName)
        request.asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ response ->
                dismissLoading()
                if (response.code == 200) {
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                    val user = response.obj
                    user.password = psw
                    UserManager.getInstance().updateUser(user)
                    // Example: when fromBuy is true and isVip is 0, VipActivity opens; when isVip
                    // is 1, or fromBuy is false, the screen only returns its result.
                    if (fromBuy && user.isVip == 0) {
                        startActivity<VipActivity>()
                    }
                    // RESULT_OK is set on every successful login, even when VipActivity was just
                    // started, so a caller waiting for a result still sees success.
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    // A non-200 code with an empty message falls back to a generic network error.
                    if (TextUtils.isEmpty(response.msg)) {
                        showErrorDelayed(agreeLayout, "网络异常，请重试！")
                    } else {
                        showErrorDelayed(agreeLayout, response.msg)
                    }
                }
            }, {
                // Network or parsing errors land here and show a fixed login-failed message after
                // the loading dialog is dismissed.
                dismissLoading()
                showErrorDelayed(agreeLayout, "登录失败")
            })
    }
}
