/*
 * Builds a QR code image from typed text, two chosen colours and an optional logo picture, then
 * saves it to the app's storage or shares it. Pressing the make button stores the text, records
 * it, and calls updateCode. Later colour or logo changes also call updateCode, which draws off the
 * UI thread and shows only the newest result. The save and share choices set pendingAction first.
 * The ad-closed callback then asks for storage permission, and saveImage reads pendingAction to
 * choose between a success message and sharing.
 */
package com.pribenia.codee.maker.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.pribenia.codee.maker.entity.PickerMediaParameter
import com.pribenia.codee.maker.view.PickerMediaContract
import com.doris.media.picker.utils.permission.PermissionUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.ad.AdActivity
import com.pribenia.codee.maker.ad.AdConfig
import com.pribenia.codee.maker.adapter.ColorAdapter
import com.pribenia.codee.maker.entity.RecordModel
import com.pribenia.codee.maker.util.CodeBitmapUtil
import com.pribenia.codee.maker.util.ImageUtil
import com.pribenia.codee.maker.util.ShareUtil
import com.pribenia.codee.maker.view.ColorPickerDialog
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_make_qr_code.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MakeQrCodeActivity : AdActivity() {
    /**
     * Set only by the make button. While it is null or empty, updateCode draws nothing, so colour
     * and logo changes have no visible effect.
     */
    private var content: String? = null
    /**
     * A null or empty path means the code is drawn without a logo. The none button sets it back to
     * null.
     */
    private var logoPath: String? = null
    private var foregroundColor: Int = Color.BLACK
    private var backgroundColor: Int = Color.WHITE
    // 1 = save, 2 = share, -1 = nothing pending
    private var pendingAction: Int = -1

    override fun getLayoutId(): Int {
        return R.layout.activity_make_qr_code
    }

    /**
     * Uses content!!, which throws if content is null. It is called only from the make button,
     * after content has been checked to be non-empty. Each press adds a new record, even when the
     * text repeats. The time is formatted as year/month/day followed by 24-hour time.
     */
    private fun saveRecord() {
        RecordModel().let {
            it.type = "QrCode"
            it.content = content!!
            val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA)
            it.time = sdf.format(Calendar.getInstance().time)
            it.recordType = "Make"
            it.save()
        }


    }

    /**
     * Captures iv_code as it is currently shown, so the image saved is the last drawing displayed.
     * pendingAction 1 shows a success message; any other value shares the saved path. The action
     * is reset to -1 afterwards so that later ad closes do nothing.
     */
    private fun saveImage() {
        showBlockingLoading("")
        thread {
            val path = ImageUtil.savePngToAppDir(this, ImageUtil.drawViewToBitmap(iv_code))
            runOnUiThread {
                dismissLoading()
                if (pendingAction == 1) {
                    showSuccessDelayed(topBar, "保存成功")
                } else {
                    ShareUtil.shareImage(context, path)
                }
                pendingAction = -1
            }
        }
    }

    /**
     * The save and share buttons each close the sheet, record their action, and then reach
     * onAdClosed. When ads are disabled, onAdClosed is called directly, so both paths end the same
     * way. Cancel only closes the sheet and leaves pendingAction unchanged.
     */
    private fun showShareDialog() {

        val dialog = BottomSheetDialog(this, R.style.BottomSheetDialog)
        dialog.setContentView(R.layout.dialog_share_menu)
        dialog.setDismissWithAnimation(true)
        dialog.findViewById<QMUIAlphaTextView>(R.id.qtv_save)!!.setOnClickListener {
            if (dialog.isShowing) {
                dialog.cancel()
            }
            pendingAction = 1
            if (AdConfig.adDisabled) {
                onAdClosed()
            } else {
                startAdSession()
            }
        }
        dialog.findViewById<QMUIAlphaTextView>(R.id.qtv_share)!!.setOnClickListener {
            if (dialog.isShowing) {
                dialog.cancel()
            }
            pendingAction = 2
            if (AdConfig.adDisabled) {
                onAdClosed()
            } else {
                startAdSession()
            }
        }
        dialog.findViewById<QMUIAlphaTextView>(R.id.qtv_cancle)!!.setOnClickListener {
            if (dialog.isShowing) {
                dialog.cancel()
            }
        }
        dialog.show()
    }

    /**
     * Returns early unless the save or share dialog set an action, so ad closes that did not start
     * from the dialog do nothing. The permission request is posted to topBar so it runs in a later
     * UI message rather than inside this callback.
     */
    override fun onAdClosed() {
        super.onAdClosed()

        if (pendingAction == -1) return
        topBar.post {
            requestStoragePermission(this)
        }
    }

    /**
     * Draw generation counter. It is changed only on the UI thread, and each background draw
     * remembers the number it was started with.
     */
    private var drawCount = 0

    private fun updateCode() {
        if (content.isNullOrEmpty()) {
            return
        }

        // For example, two quick colour taps start drawings 1 and 2. If drawing 1 finishes last,
        // drawCount is already 2, so its bitmap is dropped.
        val drawing = ++drawCount
        doAsync {
            val logoBitmap = if (logoPath.isNullOrEmpty()) {
                null
            } else {
                BitmapFactory.decodeFile(logoPath)
            }

            // The colours and logo are read on the background thread when drawing starts, not when
            // the request was made.
            val bitmap = CodeBitmapUtil.createQrCodeBitmap(
                content, logoBitmap, foregroundColor, backgroundColor
            )

            uiThread {
                // Only the newest drawing is shown
                if (drawing != drawCount) return@uiThread
                iv_code.visibility = View.VISIBLE
                // The view's background is set to the chosen colour so the area around the bitmap
                // matches the code.
                iv_code.setBackgroundColor(backgroundColor)
                iv_code.setImageBitmap(bitmap)
            }

        }
    }

    /**
     * On grant, saveImage runs with whatever pendingAction is set at that moment. Denial does
     * nothing.
     */
    private fun requestStoragePermission(context: Activity) {
        PermissionUtils.requestPermissions(
            context,
            "需要存储权限，用于保存图片",
            object : PermissionUtils.PermissionListener {
                override fun onGranted() {
                    saveImage()
                }

                override fun onDenied() {
                }
            },
            "android.permission.MANAGE_EXTERNAL_STORAGE"
        )

    }

    /**
     * Wires the top bar, the three option panels, both colour grids, the logo picker, the make
     * button and the scroll handling of the text field.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun init() {
        topBar.setTitle("生成二维码")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        val rightView = topBar.addRightImageButton(
            R.drawable.baseline_save_24, R.id.qtvMake
        )
        rightView.setOnClickListener {
            // iv_code becomes visible only once updateCode has shown a bitmap, so the sheet opens
            // only after a code exists.
            if (iv_code.visibility == View.VISIBLE) {
                showShareDialog()
            } else {
                showInfoDelayed(topBar, "请先生成二维码")
            }
        }
        // Each option shows exactly one of the three panels and hides the other two.
        rg_code.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_color -> {
                    recycler_foreground.visibility = View.GONE
                    ll_logo.visibility = View.GONE
                    recycler_background.visibility = View.VISIBLE
                }
                R.id.rb_logo -> {
                    recycler_foreground.visibility = View.GONE
                    ll_logo.visibility = View.VISIBLE
                    recycler_background.visibility = View.GONE
                }
                R.id.rb_foreground -> {
                    recycler_foreground.visibility = View.VISIBLE
                    ll_logo.visibility = View.GONE
                    recycler_background.visibility = View.GONE
                }
            }
        }

        // Position 0 opens a custom colour picker; the other positions are preset colours. A
        // preset triggers a redraw only when selectPosition returns true.
        val foregroundAdapter = ColorAdapter().also {
            it.setOnItemClickListener { adapter, _, position ->
                if (position == 0) {
                    ColorPickerDialog(false).setColor(foregroundColor)
                        .setOnColorListener { color ->
                            if (foregroundColor != color) {
                                // A picked colour equal to the current one changes nothing.
                                // Otherwise item 0 is marked selected and the code is redrawn.
                                it.selectPosition(0)
                                foregroundColor = color
                                updateCode()
                            }

                        }.show(supportFragmentManager, "foreground")
                } else {
                    if (it.selectPosition(position)) {
                        foregroundColor = it.getItem(position)
                        updateCode()
                    }
                }
            }
        }
        // Eight colours per row. Change animations are turned off so that changing the selection
        // does not animate the items.
        recycler_foreground.layoutManager = GridLayoutManager(this, 8)
        (recycler_foreground.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_foreground.adapter = foregroundAdapter


        // Registered during init, which runs before the activity is started, as
        // registerForActivityResult requires. The code is redrawn only when a picked path differs
        // from the current one.
        val logoPicker = registerForActivityResult(PickerMediaContract()) {
            if (it.isPicker()) {
                val path = it.firstPath
                if (logoPath != path) {
                    logoPath = path
                    updateCode()
                }
            }

        }

        qib_picker.setOnClickListener {
            logoPicker.launch(PickerMediaParameter())
        }
        // When there is no logo already, this skips the redraw.
        qib_none.setOnClickListener {

            if (logoPath != null) {
                logoPath = null
                updateCode()
            }
        }

        // Same behaviour as the foreground grid, applied to backgroundColor.
        val backgroundAdapter = ColorAdapter().also {
            it.setOnItemClickListener { adapter, view, position ->
                if (position == 0) {
                    ColorPickerDialog(false)
                        .setColor(backgroundColor)
                        .setOnColorListener { color ->
                            if (backgroundColor != color) {
                                it.selectPosition(0)
                                backgroundColor = color
                                updateCode()
                            }
                        }
                        .show(
                            supportFragmentManager,
                            "background"
                        )
                } else {
                    if (it.selectPosition(position)) {
                        backgroundColor = it.getItem(position)
                        updateCode()
                    }
                }

            }
        }
        recycler_background.layoutManager = GridLayoutManager(this, 8)
        (recycler_background.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        recycler_background.adapter = backgroundAdapter
        // An empty entry still overwrites content with "". Because of that, later colour or logo
        // changes stop redrawing until a non-empty text is made.
        qib_make.setOnClickListener {
            content = et_content.text.toString()
            if (content!!.isEmpty()) {
                showInfoDelayed(topBar, "请输入二维码内容")
                return@setOnClickListener
            }

            QMUIKeyboardHelper.hideKeyboard(et_content)
            saveRecord()
            updateCode()
        }
        // When the field's text can scroll, this stops the parent from taking the gesture until
        // the finger lifts. Returning false lets the EditText still handle the touch itself.
        et_content.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (isEditTextScrollable()) {
                    et_content.parent.requestDisallowInterceptTouchEvent(true)
                    when (event.action) {
                        MotionEvent.ACTION_UP -> et_content.parent.requestDisallowInterceptTouchEvent(
                            false
                        )
                    }
                }
                return false
            }
        })
    }

    /**
     * The scroll range is the text layout height minus the inner visible height. For example, a
     * layout of 100 with height 300 and paddings of 20 and 20 gives 100 - 260 = -160. At scrollY
     * 0, both 0 <= 0 and 0 >= -161 hold, so the field counts as not scrollable.
     */
    private fun isEditTextScrollable(): Boolean = et_content.run {
        val scrollY = scrollY

        val contentHeight = layout.height
        val scrollRange = contentHeight - (height - compoundPaddingTop - compoundPaddingBottom)

        !(scrollRange == 0 || (scrollY <= 0 && scrollY >= scrollRange - 1))
    }
}
