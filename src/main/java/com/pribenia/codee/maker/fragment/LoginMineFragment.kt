/*
 * Builds the "我的" tab: a profile line, a VIP button, and a menu list whose rows are drawable ids.
 * A main-thread Handler ticks every 3000 ms and fetches the support chat's unread count while
 * polling is on. lazyLoad must run first, since it creates mAdapter, registers for UserEvent and
 * starts the first tick. Menu clicks are dispatched by position. Position 5 exists only on
 * restricted channels, where it toggles personalized ads.
 */
package com.pribenia.codee.maker.fragment

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.util.UserManager
import com.pribenia.codee.maker.activity.AboutUsActivity
import com.pribenia.codee.maker.activity.PrivacyActivity
import com.pribenia.codee.maker.ad.AdSdkManager
import com.pribenia.codee.maker.adapter.LoginMineAdapter
import com.pribenia.codee.maker.kf.KfChatHelper
import com.pribenia.codee.maker.base.BaseFragment
import com.pribenia.codee.maker.loginAndVip.model.UserEvent
import com.pribenia.codee.maker.loginAndVip.ui.RegisterActivity
import com.pribenia.codee.maker.loginAndVip.ui.UserActivity
import com.pribenia.codee.maker.loginAndVip.ui.VipActivity
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class LoginMineFragment : BaseFragment() {

    private lateinit var mAdapter: LoginMineAdapter

    /**
     * Becomes true when a logged-in user opens chat (menu position 1). Nothing here sets it back
     * to false.
     */
    private var polling = false

    /**
     * An inner class, so handleMessage can read the enclosing fragment's polling flag and
     * mAdapter.
     */
    inner class LoginHandler(looper: Looper) : Handler(looper) {

        private fun refreshAdapterItem(fragment: LoginMineFragment, count: Int) {
            fragment.mAdapter.setUnreadCount(count)
        }


        fun scheduleNextTick(): Boolean {
            // Posts message 258 after 3000 ms and returns false if it could not be queued.
            // handleMessage does not check the message's what value.
            return sendEmptyMessageDelayed(258, 3000)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (polling) {
                // The unread count is written into the adapter, so the query only runs once
                // lazyLoad has built it.
                if (::mAdapter.isInitialized) {
                    KfChatHelper.getInstance().getUnreadCount {
                        refreshAdapterItem(this@LoginMineFragment, it)
                    }
                }
            }
            // Rescheduled on every message, whether or not polling is on. The 3-second loop only
            // stops when onDestroyView clears the queue.
            scheduleNextTick()
        }
    }

    /**
     * Logged-in users go to UserActivity; everyone else goes to RegisterActivity with false, while
     * the VIP path passes true.
     */
    private fun openUserOrRegister() {
        if (UserManager.getInstance().isLoggedIn) {
            requireActivity().startActivity<UserActivity>()
        } else {
            RegisterActivity.start(context, false)
        }
    }

    /**
     * Built on the main looper, so each tick's handleMessage runs on the UI thread.
     */
    private val messageHandler = LoginHandler(Looper.getMainLooper())

    private fun onProfileClick(view: View) {
        openUserOrRegister()
    }

    private fun openVipOrRegister() {
        if (UserManager.getInstance().isLoggedIn) {
            requireActivity().startActivity<VipActivity>()
        } else {
            RegisterActivity.start(context, true)
        }
    }

    private fun onVipClick(view: View) {
        openVipOrRegister()
    }

    /**
     * Positions follow the order of dataSet in lazyLoad: 0 user center, 1 online service, 2 about
     * us, 3 privacy policy, 4 user agreement, 5 personalize toggle.
     */
    private fun onMenuItemClick(quickAdapter: BaseQuickAdapter<*, *>, itemView: View, position: Int) {
        when (position) {
            0 -> {
                openUserOrRegister()
            }
            1 -> {
                if (UserManager.getInstance().isLoggedIn) {
                    KfChatHelper.getInstance().startChat()
                    polling = true
                } else {
                    RegisterActivity.start(context, false)
                }
            }
            2 -> {
                requireActivity().startActivity<AboutUsActivity>()
            }
            3 -> {
                PrivacyActivity.start(context, 0)
            }
            4 -> {
                PrivacyActivity.start(context, 1)
            }
            // Flips the setting and swaps the icon to match the rule in lazyLoad:
            // ic_personalize_close while enabled, ic_personalize while disabled. For example, a
            // tap while enabled shows ic_personalize and turns personalized ads off.
            5 -> {
                if (AdSdkManager.isPersonalAdsEnabled()) {
                    mAdapter.setData(position, R.drawable.ic_personalize)
                    AdSdkManager.setPersonalAdsEnabled(false)
                    Toast.makeText(requireActivity(), "个性化推荐已关闭", Toast.LENGTH_SHORT).show()

                } else {
                    mAdapter.setData(position, R.drawable.ic_personalize_close)
                    AdSdkManager.setPersonalAdsEnabled(true)
                    Toast.makeText(requireActivity(), "个性化推荐已开启", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun refreshProfileText() {
        if (UserManager.getInstance().isLoggedIn) {
            val user = UserManager.getInstance().user
            // A loginType of "1" shows the username; any other login type shows the nickname.
            if ("1" == user.loginType) {
                requireView().findViewById<TextView>(R.id.tv_personal).text = user.username
            } else {
                requireView().findViewById<TextView>(R.id.tv_personal).text = user.nickName
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_personal).text = "登录/注册"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops any pending tick, which ends the self-rescheduling loop along with the view.
        messageHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Delivered on the main thread, so the TextView can be updated directly. Registration happens
     * in lazyLoad, after the view exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        refreshProfileText()
    }

    override fun lazyLoad() {
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("我的")

        registerEventBus()

        refreshProfileText()
        requireView().findViewById<TextView>(R.id.tv_personal).setOnClickListener { onProfileClick(it) }
        requireView().findViewById<ImageView>(R.id.iv_vip).setOnClickListener { onVipClick(it) }
        val dataSet = arrayListOf<Int>(
            R.drawable.ic_user_center,
            R.drawable.ic_online_service,
            R.drawable.ic_about_us,
            R.drawable.ic_privacy_policy,
            R.drawable.ic_user_agreement
        )
        // The sixth row is only added on restricted channels, so position 5 in onMenuItemClick can
        // only be reached there.
        if (AdSdkManager.isRestrictedChannel()) {
            if (AdSdkManager.isPersonalAdsEnabled()) {
                dataSet.add(R.drawable.ic_personalize_close)
            } else {
                dataSet.add(R.drawable.ic_personalize)
            }
        }
        mAdapter = LoginMineAdapter(dataSet)
        mAdapter.setOnItemClickListener { adapter, view, position -> onMenuItemClick(adapter, view, position) }
        requireView().findViewById<RecyclerView>(R.id.recycler_mine).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_mine).adapter = mAdapter
        // Starts the polling loop; the first tick arrives 3000 ms later.
        messageHandler.scheduleNextTick()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_login_mine
    }
}
