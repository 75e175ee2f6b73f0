/*
 * Hosts the app's three main pages behind a bottom tab bar: home, batch scan and mine. init builds
 * the tabs first, then the pager with its fragments, and binds the two with setupWithViewPager, so
 * the tab order must match the fragment order. It then loads the user, the switch values and the
 * version check through shared utilities.
 */
package com.pribenia.codee.maker.activity

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.ad.AdActivity
import com.pribenia.codee.maker.adapter.FragmentAdapter
import com.pribenia.codee.maker.base.BaseFragment
import com.pribenia.codee.maker.fragment.HomeFragment
import com.pribenia.codee.maker.fragment.LoginMineFragment
import com.pribenia.codee.maker.fragment.ScanFragment
import com.pribenia.codee.maker.util.UserManager
import com.pribenia.codee.maker.util.AppUtils
import com.pribenia.codee.maker.util.CheckVersionUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder
import kotlinx.android.synthetic.main.activity_main.*

/**
 * description:主界面
 */
class MainActivity : AdActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun init() {
        //过渡动画
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

        initTabs()
        initFragments()

        UserManager.getInstance().loadUser()
        AppUtils.loadSwitchValues()
        CheckVersionUtils.checkAppVersion()
    }

    private fun initTabs() {
        //初始化tab
        val builder = tabs.tabBuilder()
        // A scale of 1 and equal normal and selected text sizes keep a selected tab the same size,
        // so only its colour and icon change.
        val selectedIconScale = 1f
        builder.setSelectedIconScale(selectedIconScale)
        val normalTextSize = QMUIDisplayHelper.sp2px(this, 10)
        val selectedTextSize = QMUIDisplayHelper.sp2px(this, 10)
        builder.setTextSize(normalTextSize, selectedTextSize)
        builder.setColor(Color.parseColor("#969696"), Color.parseColor("#4598FD"))//常态与选中颜色
        // Icons are not tinted, so the separate normal and selected drawables show as they are.
        builder.setDynamicChangeIconColor(false)
        builder.skinChangeWithTintColor(false)

        //添加Tab
        tabs.addTab(createTab(builder, R.mipmap.tab_home_normal, R.mipmap.tab_home_selected, "首页"))
        tabs.addTab(createTab(builder, R.mipmap.tab_scan_normal, R.mipmap.tab_scan_selected, "批量扫描"))
        tabs.addTab(createTab(builder, R.mipmap.tab_mine_normal, R.mipmap.tab_mine_selected, "我的"))

        tabs.notifyDataChanged()
    }

    /**
     * 创建tab按钮
     */
    private fun createTab(builder: QMUITabBuilder, normalIcon: Int, selectIcon: Int, destText: String): QMUITab {
        // The same builder is reused for each tab. Each call overwrites the icons and text before
        // build, while the settings from initTabs carry over to every tab.
        builder.setNormalDrawable(ContextCompat.getDrawable(this, normalIcon))
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, selectIcon))
        builder.setText(destText)
        return builder.build(this)
    }

    private fun initFragments() {
        val fragments = ArrayList<BaseFragment>()
        fragments.add(HomeFragment())
        fragments.add(ScanFragment())
        fragments.add(LoginMineFragment())

        pager.adapter = FragmentAdapter(supportFragmentManager, fragments)
        // Setting the off-screen limit to the page count keeps all three fragments alive when
        // switching tabs.
        pager.offscreenPageLimit = fragments.size
        pager.setSwipeable(false)//禁止左右滑动

        // Passing false keeps the tabs built in initTabs rather than refilling them from the pager
        // adapter.
        tabs.setupWithViewPager(pager, false)
    }
}
