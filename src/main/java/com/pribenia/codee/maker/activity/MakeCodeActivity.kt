/*
 * Builds a single barcode from typed text, lets the user pick foreground and caption colours, and
 * saves or shares the rendered image. Pressing make stores the text in content, renders it and
 * writes a history record. Each colour or caption change re-renders through updateCode, which
 * draws off the main thread and shows only the newest result. Save and share are two-step: the
 * action sheet sets pendingAction and starts an ad session, then onAdClosed asks for storage
 * permission and saveImage either saves or shares the picture held by iv_code before resetting
 * pendingAction to -1.
 */
package com.pribenia.codee.maker.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.doris.media.picker.utils.permission.PermissionUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.ad.AdActivity
import com.pribenia.codee.maker.adapter.ColorAdapter
import com.pribenia.codee.maker.entity.RecordModel
import com.pribenia.codee.maker.util.CodeBitmapUtil
import com.pribenia.codee.maker.util.ImageUtil
import com.pribenia.codee.maker.util.ShareUtil
import com.pribenia.codee.maker.view.ColorPickerDialog
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_make_code.*
import kotlinx.android.synthetic.main.dialog_action.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MakeCodeActivity : AdActivity() {
    private var content: String? = null
    private var foregroundColor: Int = Color.BLACK
    private var textColor: Int = Color.BLACK

    // 记录用户待执行的操作：-1-无操作 1-保存 2-分享
    private var pendingAction: Int = -1

    /**
     * Layout inflated by the AdActivity base, which then calls init.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_make_code
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun init() {
        topBar.setTitle("生成条形码")
        topBar.addLeftBackImageButton().setOnClickListener { view ->
            finish()
        }
        // The action sheet is only offered once a render has made iv_code visible, since saveImage
        // captures that view.
        topBar.addRightImageButton(R.mipmap.ic_action_black, R.id.top_action).setOnClickListener { view ->
            if (iv_code.visibility == View.VISIBLE) {
                showActionSheet()
            } else {
                showInfoDelayed(topBar, "请先生成条形码")
            }
        }

        // Switching the radio only swaps which options panel is visible; it does not re-render.
        rg_code.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_empty_code -> {
                    recycler_foreground.visibility = View.GONE
                    cl_text.visibility = View.VISIBLE
                }
                R.id.rb_code -> {
                    recycler_foreground.visibility = View.VISIBLE
                    cl_text.visibility = View.GONE
                }
            }
        }

        val foregroundAdapter = ColorAdapter()
        // Position 0 opens a custom colour picker; any other position takes the adapter's colour,
        // and a redraw happens only when selectPosition returns true.
        foregroundAdapter.setOnItemClickListener { adapter, view, position ->
            if (position == 0) {
                ColorPickerDialog(false)
                        .setColor(foregroundColor)
                        .setOnColorListener { pickColor ->
                            if (foregroundColor != pickColor) {
                                // Position 0 is marked selected only when the picked colour
                                // differs from the current one.
                                foregroundAdapter.selectPosition(0)
                                foregroundColor = pickColor
                                updateCode()
                            }
                        }
                        .show(supportFragmentManager, "foreground")
            } else {
                if (foregroundAdapter.selectPosition(position)) {
                    foregroundColor = foregroundAdapter.getItem(position)
                    updateCode()
                }
            }
        }
        recycler_foreground.layoutManager = GridLayoutManager(this, 8)
        (recycler_foreground.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_foreground.adapter = foregroundAdapter

        switch_text.setOnCheckedChangeListener { buttonView, isChecked ->
            updateCode()
        }

        val textAdapter = ColorAdapter()
        textAdapter.setOnItemClickListener { adapter, view, position ->
            if (position == 0) {
                ColorPickerDialog(false)
                        .setColor(textColor)
                        .setOnColorListener { pickColor ->
                            if (textColor != pickColor) {
                                textAdapter.selectPosition(0)
                                textColor = pickColor
                                // While the caption switch is off the new text colour is only
                                // stored, and it is used on the next render that includes the
                                // caption.
                                if (switch_text.isChecked) {
                                    updateCode()
                                }
                            }
                        }
                        .show(supportFragmentManager, "text")
            } else {
                if (textAdapter.selectPosition(position)) {
                    textColor = textAdapter.getItem(position)
                    if (switch_text.isChecked) {
                        updateCode()
                    }
                }
            }
        }
        recycler_text.layoutManager = GridLayoutManager(this, 8)
        (recycler_text.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_text.adapter = textAdapter

        qib_make.setOnClickListener { view ->
            content = et_content.text.toString()
            // Later steps rely on content being non-empty: saveRecord dereferences it with !! and
            // updateCode returns early when it is empty.
            if (content.isNullOrEmpty()) {
                showInfoDelayed(topBar, "请输入条形码内容")
                return@setOnClickListener
            }
            QMUIKeyboardHelper.hideKeyboard(et_content)
            updateCode()
            saveRecord()
        }

        // Returning false leaves normal EditText handling in place; the parent is only asked not
        // to intercept touches while the text can scroll, and is released on ACTION_UP.
        et_content.setOnTouchListener { v, event ->
            if (isEditTextScrollable()) {
                et_content.parent.requestDisallowInterceptTouchEvent(true)
                if (event.action == MotionEvent.ACTION_UP)
                    et_content.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }
    }

    private fun saveRecord() {
        var record = RecordModel()
        record.type = "Code"
        record.content = content!!
        var sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA)
        record.time = sdf.format(Calendar.getInstance().time)
        record.recordType = "Make"
        record.save()
    }

    /**
     * extent is the text layout height minus the inner visible height. For example, a layout 100
     * px tall in a 200 px view with 10 px top and bottom padding gives extent 100 - 180 = -80, and
     * at scrollY 0 the check 0 <= 0 && 0 >= -81 returns false.
     */
    private fun isEditTextScrollable(): Boolean {
        val offset = et_content.scrollY
        val extent =
                et_content.layout.height -
                        (et_content.height -
                                et_content.compoundPaddingTop - et_content.compoundPaddingBottom)
        return if (extent == 0 || offset <= 0 && offset >= extent - 1) {
            false
        } else true
    }

    /**
     * Counts render requests so a slower, older background render cannot replace a newer image.
     */
    private var drawCount = 0

    private fun updateCode() {
        // Colour changes made before the first make press do not render anything.
        if (content.isNullOrEmpty()) {
            return
        }

        val drawing = ++drawCount
        doAsync {
            // Colours and the caption switch are read when the background task runs, not when
            // updateCode is called.
            val bitmap = CodeBitmapUtil.createBarcodeBitmap(
                    content,
                    foregroundColor,
                    switch_text.isChecked,
                    textColor)
            uiThread {
                // Only the newest drawing is shown
                if (drawing != drawCount) return@uiThread
                iv_code.visibility = View.VISIBLE
                iv_code.setImageBitmap(bitmap)
            }
        }
    }

    private fun showActionSheet() {
        val dialog = BottomSheetDialog(this, R.style.ModalDialog_NoDim)
        dialog.setContentView(R.layout.dialog_action)
        dialog.setDismissWithAnimation(true)
        dialog.qtv_save
                .setOnClickListener {
                    if (dialog.isShowing) {
                        dialog.cancel()
                    }
                    // 1 means save and 2 means share; the action runs only after the ad session
                    // ends.
                    pendingAction = 1
                    startAdSession()
                }
        dialog.qtv_share
                .setOnClickListener {
                    if (dialog.isShowing) {
                        dialog.cancel()
                    }
                    pendingAction = 2
                    startAdSession()
                }
        dialog.qtv_cancle
                .setOnClickListener {
                    if (dialog.isShowing) {
                        dialog.cancel()
                    }
                }
        dialog.show()
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Ad sessions that were not started from the action sheet leave pendingAction at -1 and
        // are ignored here.
        if (pendingAction == -1) {
            return
        }
        // Posting defers the permission request until the UI has settled after the ad closes.
        topBar.post {
            PermissionUtils.requestPermissions(this,
                    "需要存储权限，用于保存图片",
                    object : PermissionUtils.PermissionListener {
                        override fun onGranted() {
                            saveImage()
                        }

                        override fun onDenied() {
                        }
                    },
                    "android.permission.MANAGE_EXTERNAL_STORAGE")
        }
    }

    private fun saveImage() {
        showBlockingLoading("")
        thread {
            // Draws the current iv_code view rather than re-rendering, so the output matches what
            // is on screen.
            val path = ImageUtil.savePngToAppDir(this@MakeCodeActivity, ImageUtil.drawViewToBitmap(iv_code))

            runOnUiThread {
                dismissLoading()
                if (pendingAction == 1) {
                    showSuccessDelayed(topBar, "保存成功")
                } else {
                    ShareUtil.shareImage(context, path)
                }
                // Reset on the UI thread after the action so that a later ad close does nothing.
                pendingAction = -1
            }
        }
    }

}
