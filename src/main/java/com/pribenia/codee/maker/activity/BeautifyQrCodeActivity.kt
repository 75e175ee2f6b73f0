/*
 * Shows a QR code for the text passed in the launch intent and lets the user restyle it with
 * foreground and background colours and an optional centre image, then save or share it. Each
 * style change updates one of the style fields and calls updateCode, which renders on a background
 * thread and drops all but the newest result. Save and share both set pendingAction and then go
 * through the ad flow. onAdClosed then asks for storage permission, and saveImage writes the shown
 * image view to a PNG and resets pendingAction to -1.
 */
package com.pribenia.codee.maker.activity

import android.Manifest
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.RadioGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pribenia.codee.maker.entity.PickerMediaParameter
import com.pribenia.codee.maker.entity.PickerMediaResult
import com.pribenia.codee.maker.view.PickerMediaContract
import com.doris.media.picker.utils.permission.PermissionUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.ad.AdActivity
import com.pribenia.codee.maker.ad.AdConfig
import com.pribenia.codee.maker.adapter.ColorAdapter
import com.pribenia.codee.maker.util.CodeBitmapUtil
import com.pribenia.codee.maker.util.ImageUtil
import com.pribenia.codee.maker.util.ShareUtil
import com.pribenia.codee.maker.view.ColorPickerDialog
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import kotlinx.android.synthetic.main.activity_beautify_qr_code.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread
import kotlin.concurrent.thread

/**
 * description:二维码美化
 */
class BeautifyQrCodeActivity : AdActivity() {
    companion object {
        /**
         * Does nothing when context is null; the content travels under the "Content" extra that
         * init reads back.
         */
        fun start(context: Context?, content: String) {
            context?.let {
                it.startActivity<BeautifyQrCodeActivity>(
                        "Content" to content
                )
            }
        }
    }

    /**
     * Assigned in init before the first updateCode call; reading it before then would throw
     * because it is lateinit.
     */
    private lateinit var content: String//二维码原内容

    private var imagePath: String? = null//二维码中心图标路径

    private var foregroundColor = Color.BLACK//二维码前景色

    private var backgroundColor = Color.WHITE//二维码背景色

    /**
     * 待处理动作(保存图片或分享图片)
     * -1 未设置
     * 1 保存图片
     * 2 分享图片
     */
    private var pendingAction = -1

    override fun getLayoutId(): Int {
        return R.layout.activity_beautify_qr_code
    }

    override fun init() {
        topBar.setTitle("二维码")
        topBar.addLeftBackImageButton().setOnClickListener(this::onBackClicked)
        topBar.addRightImageButton(R.mipmap.ic_action_black, R.id.top_bar_right_image).setOnClickListener(this::onMoreClicked)

        val content = intent.getStringExtra("Content")
        // An absent or empty extra closes the screen before any listener is attached or any
        // drawing starts.
        if (content.isNullOrEmpty()) {
            finish()
            return
        }
        this.content = content
        updateCode()

        rg_code.setOnCheckedChangeListener(this::onCodeTypeChanged)

        val foregroundAdapter = ColorAdapter()
        // The handlers are extensions run with the adapter as receiver, so selectPosition and
        // getItem act on that adapter.
        foregroundAdapter.setOnItemClickListener { adapter, view, position -> foregroundAdapter.onForegroundItemClicked(adapter, view, position) }
        recycler_foreground.layoutManager = GridLayoutManager(this, 8)
        (recycler_foreground.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_foreground.adapter = foregroundAdapter

        // Registered inside init, since the Activity Result API requires registration before the
        // activity is started.
        val pickerLauncher = registerForActivityResult(PickerMediaContract(), this::onImagePicked)
        qib_picker.setOnClickListener { pickerLauncher.launch(PickerMediaParameter()) }
        qib_none.setOnClickListener(this::clearImage)

        val backgroundAdapter = ColorAdapter()
        backgroundAdapter.setOnItemClickListener { adapter, view, position -> backgroundAdapter.onBackgroundItemClicked(adapter, view, position) }
        recycler_background.layoutManager = GridLayoutManager(this, 8)
        (recycler_background.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_background.adapter = backgroundAdapter
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Returns early when no save or share was requested (-1).
        if (pendingAction == -1) return
        // Posting to topBar runs the permission request later on the main thread, after this
        // callback returns.
        topBar.post { requestStoragePermission() }
    }

    /**
     * 申请存储权限
     */
    private fun requestStoragePermission() {
        // saveImage runs only when the permission is granted.
        PermissionUtils.requestPermissions(this, "需要存储权限，用于保存图片", object : PermissionUtils.PermissionListener {
            override fun onGranted() {
                saveImage()
            }

            override fun onDenied() {
            }
        }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    /**
     * 保存图片
     */
    private fun saveImage() {
        showBlockingLoading("")
        // The PNG is produced on a worker thread while a blocking loading dialog is shown.
        thread {
            val path = ImageUtil.savePngToAppDir(this@BeautifyQrCodeActivity, ImageUtil.drawViewToBitmap(iv_code))
            runOnUiThread {
                dismissLoading()
                // A value of 1 means save, so only a success message follows; any other value
                // shares the file at the returned path.
                if (pendingAction == 1) {
                    showSuccessDelayed(topBar, "保存成功")
                } else {
                    ShareUtil.shareImage(context, path)
                }
                // Reset to -1 so that a later ad close does not repeat the action.
                pendingAction = -1
            }
        }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onMoreClicked(view: View) {
        showSaveShareDialog()
    }

    /**
     * 展示保存或分享选择框
     */
    private fun showSaveShareDialog() {
        val dialog = BottomSheetDialog(this, R.style.DialogTheme)
        dialog.setContentView(R.layout.dialog_action)
        dialog.setDismissWithAnimation(true)

        dialog.findViewById<QMUIAlphaTextView>(R.id.qtv_save)!!.setOnClickListener {
            // The isShowing check ignores a second tap that arrives while the dialog is already
            // closing.
            if (!dialog.isShowing) return@setOnClickListener

            dialog.cancel()

            pendingAction = 1
            // With ads disabled, onAdClosed is called directly, so save follows the same path with
            // or without an ad.
            if (AdConfig.adDisabled) {
                onAdClosed()
            } else {
                startAdSession()
            }
        }

        dialog.findViewById<QMUIAlphaTextView>(R.id.qtv_share)!!.setOnClickListener {
            if (!dialog.isShowing) return@setOnClickListener

            dialog.cancel()

            pendingAction = 2
            // Same as save, but pendingAction 2 makes saveImage share the file instead of
            // reporting success.
            if (AdConfig.adDisabled) {
                onAdClosed()
            } else {
                startAdSession()
            }
        }

        dialog.findViewById<QMUIAlphaTextView>(R.id.qtv_cancle)!!.setOnClickListener {
            if (!dialog.isShowing) return@setOnClickListener

            dialog.cancel()
        }

        dialog.show()
    }

    private fun onCodeTypeChanged(group: RadioGroup, checkedId: Int) {
        // Each radio button shows exactly one of the three option panels; any other id leaves
        // visibility unchanged.
        when (checkedId) {
            R.id.rb_fore -> {//前景色
                recycler_foreground.visibility = View.VISIBLE
                ll_logo.visibility = View.GONE
                recycler_background.visibility = View.GONE
            }
            R.id.rb_logo -> {//中间图标
                recycler_foreground.visibility = View.GONE
                ll_logo.visibility = View.VISIBLE
                recycler_background.visibility = View.GONE
            }
            R.id.rb_backgroud -> {//背景色
                recycler_foreground.visibility = View.GONE
                ll_logo.visibility = View.GONE
                recycler_background.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 某个前景色项的点击事件
     */
    private fun ColorAdapter.onForegroundItemClicked(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // 第一个表示自定义
        if (position == 0) {
            // Position 0 opens a picker seeded with the current colour, and picking that same
            // colour causes no redraw. Other positions take the adapter's colour only when
            // selectPosition returns true.
            val dlg = ColorPickerDialog(false)
            dlg.setColor(foregroundColor)
            dlg.setOnColorListener {
                if (foregroundColor != it) {
                    selectPosition(0)
                    foregroundColor = it
                    updateCode()
                }
            }.show(supportFragmentManager, "foreground")
        } else if (selectPosition(position)) {
            foregroundColor = getItem(position)
            updateCode()
        }
    }

    /**
     * 选择中心图片的事件
     */
    private fun onImagePicked(result: PickerMediaResult) {
        // A cancelled pick leaves the image unchanged, and picking the same path again skips the
        // redraw.
        if (!result.isPicker) return

        val path = result.firstPath
        if (imagePath != path) {
            imagePath = path
            updateCode()
        }
    }

    /**
     * 清除已设置的中心图标
     */
    private fun clearImage(view: View) {
        // Returns early when no image is set, so tapping qib_none then does not redraw.
        if (imagePath == null) return

        imagePath = null
        updateCode()
    }

    /**
     * 某个背景色项的点击事件
     */
    private fun ColorAdapter.onBackgroundItemClicked(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Mirrors the foreground handler but writes backgroundColor and uses the "background"
        // fragment tag.
        if (position == 0) {// 第一个表示自定义
            val dlg = ColorPickerDialog(false)
            dlg.setColor(backgroundColor)
            dlg.setOnColorListener {
                if (backgroundColor != it) {
                    selectPosition(0)
                    backgroundColor = it
                    updateCode()
                }
            }.show(supportFragmentManager, "background")
        } else if (selectPosition(position)) {
            backgroundColor = getItem(position)
            updateCode()
        }
    }

    /**
     * Increases on each updateCode call; only a render whose number still matches when it finishes
     * is displayed.
     */
    private var drawCount = 0

    /**
     * 更新二维码
     */
    private fun updateCode() {
        // For example, two quick changes give drawings 1 and 2. If drawing 1 finishes last, its
        // check 1 != 2 discards it, so an older style never overwrites a newer one.
        val drawing = ++drawCount
        doAsync {
            // The fields are read when the background task runs, not when updateCode is called, so
            // the task uses the latest style.
            val logo = if (imagePath.isNullOrEmpty()) null else BitmapFactory.decodeFile(imagePath)
            val bitmap = CodeBitmapUtil.createQrCodeBitmap(content, logo, foregroundColor, backgroundColor)
            uiThread {
                // Only the newest drawing is shown
                if (drawing != drawCount) return@uiThread
                // The view background is set to the same colour so that any area around the bitmap
                // matches it.
                iv_code.setBackgroundColor(backgroundColor)
                iv_code.setImageBitmap(bitmap)
            }
        }
    }
}
