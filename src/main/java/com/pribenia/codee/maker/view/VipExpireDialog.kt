/*
 * Shows a non-cancelable tip dialog whose positive button, styled with btnBackground, is the only
 * way to close it, with taps debounced by singleClick.
 */
package com.pribenia.codee.maker.view

import android.app.Dialog
import android.content.Context
import androidx.annotation.DrawableRes
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.util.tag.singleClick
import kotlinx.android.synthetic.main.qmui_tip_dialog_layout.*

class VipExpireDialog(
    context: Context,
    @DrawableRes btnBackground: Int = R.drawable.general_button_red_selector,
    event: (Int) -> Unit = { println(it) }
) : Dialog(context, R.style.qmui_tip_dialog) {

    init {
        // The layout must be set before tvPositive is used, since the synthetic view lookup
        // searches the dialog's content.
        setContentView(R.layout.qmui_tip_dialog_layout)
        setCancelable(false)  //设置是否可以通过点击Back键取消
        setCanceledOnTouchOutside(false) //设置在点击Dialog外是否取消Dialog
        tvPositive.setBackgroundResource(btnBackground)
        // event always receives 1, after the dialog has closed.
        tvPositive.singleClick {
            dismiss()
            event(1)
        }
    }

}
