/*
 * Shows the current user's name and VIP state, and opens the password-change and VIP-feedback
 * screens.
 */
package com.pribenia.codee.maker.loginAndVip.ui

import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.base.BaseActivity
import com.pribenia.codee.maker.util.UserManager
import kotlinx.android.synthetic.main.activity_user.*
import org.jetbrains.anko.startActivity

/**
 * 用户中心：当前账号、会员状态，修改密码和会员开通反馈
 */
class UserActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_user

    override fun init() {
        topBar.setTitle("用户中心")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val user = UserManager.getInstance().user
        // Account logins ("1") show the username, and every other login type shows the nickname.
        // user is read directly, so this screen needs a logged-in user.
        username.text = if ("1" == user.loginType) user.username else user.nickName
        vipState.text = if (UserManager.getInstance().isVip) "会员" else "普通用户"
        changePassword.setOnClickListener { startActivity<ChangePasswordActivity>() }
        vipFeedback.setOnClickListener { startActivity<VipFeedbackActivity>() }
    }
}
