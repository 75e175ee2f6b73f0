/*
 * Renders a barcode for the text passed in the launch intent and lets the user restyle it with a
 * bar color and an optional caption with its own color, each chosen from a color grid or a picker
 * dialog. Style changes call updateCode, which draws the bitmap on a background thread and shows
 * only the newest result. Save and share both record the pending action in shareAction and go
 * through an ad, or call onAdClosed directly when ads are off. After that, storage permission is
 * requested and saveImage writes the shown image, then reports success or opens a share.
 */
package com.pribenia.codee.maker.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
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
import kotlinx.android.synthetic.main.activity_beautify_code.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import kotlin.concurrent.thread

class BeautifyCodeActivity : AdActivity() {
    companion object {
        /**
         * Does nothing when context is null; the text travels under the "Content" extra that init
         * reads.
         */
        fun start(context: Context?, content: String) {
            context?.run {
                val intent = Intent(this, BeautifyCodeActivity::class.java)
                intent.putExtra("Content", content)
                startActivity(intent)
            }
        }
    }

    /**
     * Set in init before the first updateCode; when the extra is missing or empty, init finishes
     * before it is set and before any listener can trigger a draw.
     */
    private lateinit var mContent: String
    private var foregroundColor = Color.BLACK
    /**
     * Only changes the image while switch_text is checked.
     */
    private var textColor = Color.BLACK

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onMoreClick(v: View) {
        showShareDialog()
    }

    /**
     * The color button shows the bar color grid and hides the caption panel, and the text button
     * does the reverse; any other id leaves both unchanged.
     */
    private fun onTypeChanged(group: RadioGroup, checkId: Int) {
        when (checkId) {
            R.id.rb_code_color -> {
                recycler_foreground.visibility = View.VISIBLE
                cl_text.visibility = View.GONE
            }
            R.id.rb_code_text -> {
                recycler_foreground.visibility = View.GONE
                cl_text.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Position 0 opens a picker seeded with the current bar color. Any other position takes that
     * grid color and redraws only when selectPosition returns true.
     */
    private fun onForegroundItemClick(foregroundAdapter: ColorAdapter, baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (position == 0) {
            ColorPickerDialog(false).setColor(foregroundColor).setOnColorListener {
                onForegroundColorPicked(foregroundAdapter, it)
            }.show(supportFragmentManager, "foreground")
        } else {
            if (foregroundAdapter.selectPosition(position)) {
                foregroundColor = foregroundAdapter.getItem(position)
                updateCode()
            }
        }
    }

    /**
     * A picked color equal to the current one is ignored, so there is no redraw; otherwise
     * position 0 is marked selected before the color is stored.
     */
    private fun onForegroundColorPicked(foregroundAdapter: ColorAdapter, color: Int) {
        if (foregroundColor != color) {
            foregroundAdapter.selectPosition(0)
            foregroundColor = color
            updateCode()
        }
    }

    /**
     * Toggling the caption always redraws, because the flag is read inside updateCode.
     */
    private fun onTextSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        updateCode()
    }

    /**
     * Works like the bar color grid, except the redraw is skipped while the caption is off. The
     * color is still stored, so turning the switch on later draws with it.
     */
    private fun onTextItemClick(textAdapter: ColorAdapter, baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (position == 0) {
            ColorPickerDialog(false).setColor(textColor).setOnColorListener {
                onTextColorPicked(textAdapter, it)
            }.show(supportFragmentManager, "text")
        } else {
            if (textAdapter.selectPosition(position)) {
                textColor = textAdapter.getItem(position)
                if (switch_text.isChecked) {
                    updateCode()
                }
            }
        }
    }

    private fun onTextColorPicked(textAdapter: ColorAdapter, color: Int) {
        if (textColor != color) {
            textAdapter.selectPosition(0)
            textColor = color
            if (switch_text.isChecked) {
                updateCode()
            }
        }
    }

    // -1: nothing pending, 1: save image, 2: share image
    private var shareAction = -1

    /**
     * Also called directly when ads are disabled. With shareAction at -1, closing an ad starts
     * nothing. Posting through topBar defers the permission request until the current UI event
     * finishes.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        if (shareAction == -1) return
        topBar.post {
            requestStoragePermission(this)
        }
    }

    /**
     * On grant saveImage runs; on denial nothing happens and shareAction keeps its value of 1 or
     * 2.
     */
    private fun requestStoragePermission(activity: BeautifyCodeActivity) {
        PermissionUtils.requestPermissions(activity, "需要存储权限，用于保存图片", object : PermissionUtils.PermissionListener {
            override fun onDenied() {}

            override fun onGranted() {
                saveImage()
            }
        }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    /**
     * A missing or empty extra finishes the activity before any listener or adapter is set up. The
     * first draw starts before the color grids exist.
     */
    override fun init() {
        topBar.setTitle("条形码")
        topBar.addLeftBackImageButton().setOnClickListener { onBackClick(it) }
        topBar.addRightImageButton(R.mipmap.ic_action_black, R.id.action_more).setOnClickListener { onMoreClick(it) }
        val content = intent.getStringExtra("Content")
        if (content.isNullOrEmpty()) {
            finish()
            return
        }
        mContent = content
        updateCode()
        rg_code.setOnCheckedChangeListener { group, checkedId -> onTypeChanged(group, checkedId) }
        val foregroundAdapter = ColorAdapter()
        foregroundAdapter.setOnItemClickListener { adapter, view, position ->
            onForegroundItemClick(foregroundAdapter, adapter, view, position)
        }
        // Both grids use 8 columns, and change animations are off so that selection updates rebind
        // items without the change animation.
        recycler_foreground.layoutManager = GridLayoutManager(this, 8)
        (recycler_foreground.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_foreground.adapter = foregroundAdapter
        switch_text.setOnCheckedChangeListener { buttonView, isChecked -> onTextSwitchChanged(buttonView, isChecked) }
        val textAdapter = ColorAdapter()
        textAdapter.setOnItemClickListener { adapter, view, position ->
            onTextItemClick(textAdapter, adapter, view, position)
        }
        recycler_text.layoutManager = GridLayoutManager(this, 8)
        (recycler_text.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_text.adapter = textAdapter
    }

    override fun getLayoutId() = R.layout.activity_beautify_code

    /**
     * Generation counter that updateCode uses to discard stale renders.
     */
    private var drawCount = 0

    /**
     * Each call takes a new number from drawCount and renders on a background thread. Example:
     * calls 1 and 2 start quickly one after the other; if render 1 finishes later, 1 != drawCount
     * 2, so it is dropped and image 2 stays.
     */
    private fun updateCode() {
        val drawing = ++drawCount
        doAsync {
            val bitmap = CodeBitmapUtil.createBarcodeBitmap(mContent, foregroundColor, switch_text.isChecked, textColor)
            uiThread {
                // Only the newest drawing is shown
                if (drawing != drawCount) return@uiThread
                iv_code.setImageBitmap(bitmap)
            }
        }
    }

    /**
     * The layout must contain the save, share and cancel ids, because the !! fails otherwise.
     */
    private fun showShareDialog() {
        val dialog = BottomSheetDialog(this, R.style.DialogTheme)
        dialog.setContentView(R.layout.dialog_action)
        dialog.setDismissWithAnimation(true)
        dialog.findViewById<QMUIAlphaTextView>(R.id.qtv_save)!!.setOnClickListener {
            onSaveClick(dialog, it)
        }
        dialog.findViewById<QMUIAlphaTextView>(R.id.qtv_share)!!.setOnClickListener {
            onShareClick(dialog, it)
        }
        dialog.findViewById<QMUIAlphaTextView>(R.id.qtv_cancle)!!.setOnClickListener {
            dismissDialog(dialog, it)
        }
        dialog.show()
    }

    /**
     * The isShowing check ignores taps that arrive after the sheet was cancelled. shareAction is
     * set before the ad so onAdClosed knows there is work pending.
     */
    private fun onSaveClick(dialog: BottomSheetDialog, view: View) {
        if (dialog.isShowing) {
            dialog.cancel()
            shareAction = 1
            if (AdConfig.adDisabled) {
                onAdClosed()
            } else {
                startAdSession()
            }
        }
    }

    /**
     * Same flow as save, with 2 marking a share.
     */
    private fun onShareClick(dialog: BottomSheetDialog, view: View) {
        if (dialog.isShowing) {
            dialog.cancel()
            shareAction = 2
            if (AdConfig.adDisabled) {
                onAdClosed()
            } else {
                startAdSession()
            }
        }
    }

    private fun dismissDialog(dialog: BottomSheetDialog, view: View) {
        if (dialog.isShowing) {
            dialog.cancel()
        }
    }

    /**
     * Captures iv_code as it is drawn on screen and saves it as a PNG off the main thread. Share
     * also saves the file first and then shares its path. Resetting shareAction to -1 stops later
     * ad closes from repeating the action.
     */
    private fun saveImage() {
        showBlockingLoading("")
        thread {
            val path = ImageUtil.savePngToAppDir(this, ImageUtil.drawViewToBitmap(iv_code))
            runOnUiThread {
                dismissLoading()
                if (shareAction == 1) {
                    showSuccessDelayed(topBar,"保存成功")
                } else {
                    ShareUtil.shareImage(context, path)
                }
                shareAction = -1
            }
        }
    }
}
