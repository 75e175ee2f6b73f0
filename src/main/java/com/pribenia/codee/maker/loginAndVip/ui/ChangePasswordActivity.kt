/*
 * Lets a signed-in user change their password. The update button runs validateForm, which checks
 * the three fields in order and stops at the first problem with an info message. When every check
 * passes, requestPasswordChange posts the MD5 hashes of the old and new passwords. On a 200 reply
 * it saves the returned user, carrying the new hash, through UserManager and closes the screen.
 */
package com.pribenia.codee.maker.loginAndVip.ui

import android.graphics.Color
import android.text.TextUtils
import android.widget.Toast
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.util.Md5Utils
import com.pribenia.codee.maker.util.UserManager
import com.pribenia.codee.maker.base.BaseActivity
import com.pribenia.codee.maker.loginAndVip.model.ApiModel
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.activity_change_password.*
import rxhttp.wrapper.param.RxHttp

class ChangePasswordActivity: BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_change_password

    override fun init() {
        topBar.setTitle("修改密码")
        topBar.addLeftImageButton(R.mipmap.icon_back, R.id.top_bar_left_image)
            .setOnClickListener { finish() }
        topBar.setBackgroundAlpha(Color.TRANSPARENT)

        updatePassword.setOnClickListener {
            validateForm()
        }
    }

    private fun validateForm() {
        val oldPassword = et_password.text.toString()
        if (oldPassword.isEmpty()) {
            showInfoDelayed(topBar, "请输入旧密码")
            return
        }

        val newPassword = et_password1.text.toString()
        if (newPassword.isEmpty()) {
            showInfoDelayed(topBar, "请输入新密码")
            return
        }
        // Length counts characters of the raw input, so "12345" is rejected and "123456" passes;
        // nothing checks that the new password differs from the old one.
        if (newPassword.length < 6) {
            showInfoDelayed(topBar, "新密码的长度不能少于6个字符")
            return
        }

        val password2 = et_password2.text.toString()
        // The confirmation must match exactly, with no trimming, so a trailing space makes the two
        // differ.
        if (password2 != newPassword) {
            showInfoDelayed(topBar, "密码不一致")
            return
        }

        requestPasswordChange(oldPassword, newPassword)
    }

    private fun requestPasswordChange(oldPassword: String, newPassword: String) {
        showLoading("请稍后...")
        // The hash is computed once and used twice: as newPsw in the request and as the password
        // saved locally on success, so both hold the same value.
        val password = Md5Utils.md5(newPassword)

        val request = RxHttp.postForm("api/updatePswOnNew")
        request.add("appid", "YOUR_APP_ID")
        request.add("username", UserManager.getInstance().user.username)
        request.add("oldPsw", Md5Utils.md5(oldPassword))
        request.add("newPsw", password)
        request.asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ response ->
                dismissLoading()
                if (response.code == 200) {
                    Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show()
                    val user = response.obj
                    // Whatever password the returned user object carries is overwritten with the
                    // new hash before it is stored.
                    user.password = password
                    UserManager.getInstance().updateUser(user)
                    finish()
                } else {
                    // Any non-200 code with an empty message falls back to a generic network
                    // error.
                    if (TextUtils.isEmpty(response.msg)) {
                        showErrorDelayed(topBar, "网络异常，请重试！")
                    } else {
                        showErrorDelayed(topBar, response.msg)
                    }
                }
            }, {
                // Transport or parsing failures end here; the loading dialog is dismissed first so
                // it does not stay on screen.
                dismissLoading()
                showErrorDelayed(topBar, "密码修改失败")
            })
    }

}
