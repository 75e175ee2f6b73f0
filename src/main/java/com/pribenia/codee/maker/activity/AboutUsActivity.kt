/*
 * Shows a fixed about screen: init sets the top bar title, wires the top bar back button to the
 * normal back action and puts a fixed version string into the version text view.
 */
package com.pribenia.codee.maker.activity

import android.annotation.SuppressLint
import android.view.View
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.base.BaseActivity
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity() {
    @SuppressLint("SetTextI18n")
    override fun init() {
        topBar.setTitle("关于我们")
        topBar.addLeftBackImageButton().setOnClickListener { onBackClick(it) }
        tv_app_version.text = "V1.7.3"
    }

    private fun onBackClick(v: View) {
        onBackPressed()
    }

    override fun getLayoutId() = R.layout.activity_about_us
}
