/*
 * Shows the list of codes passed in by the launcher and lets the user restyle them, then save them
 * as PNG images, share them or write them into a PDF. The list and type arrive as intent extras,
 * and init hands them to a CodesAdapter. Each export choice in the bottom sheet records a
 * pendingAction code, then either runs an ad session or calls onAdClosed directly. onAdClosed
 * requests storage permission, and saveImages renders every row to a bitmap. It then branches on
 * pendingAction, doing the file work on a background thread and returning to the UI thread to
 * finish.
 */
package com.pribenia.codee.maker.activity

import android.content.Context
import android.graphics.Bitmap
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.doris.media.picker.utils.permission.PermissionUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.ad.AdActivity
import com.pribenia.codee.maker.ad.AdConfig
import com.pribenia.codee.maker.adapter.CodesAdapter
import com.pribenia.codee.maker.util.ImageUtil
import com.pribenia.codee.maker.util.ShareUtil
import com.pribenia.codee.maker.view.ColorPickerDialog
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import kotlinx.android.synthetic.main.activity_make_codes_result.*
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

class MakeCodesResultActivity : AdActivity() {

    /**
     * Decides which bottom-sheet labels apply: "Code" gets the barcode wording, and any other
     * value gets the QR wording; it stays "Code" when the Type extra is absent.
     */
    private var type = "Code"
    private lateinit var mAdapter: CodesAdapter

    /** 待触发的广告后续动作：1=保存 2=分享 3=生成PDF；-1=无 */
    private var pendingAction = -1

    /**
     * Puts the code strings under "Content" and the type under "Type", the keys init reads back; a
     * null context starts nothing.
     */
    companion object Launcher {
        fun start(context: Context?, content: ArrayList<String>, type: String) {
            if (context != null) {
                context.startActivity<MakeCodesResultActivity>("Content" to content, "Type" to type)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_make_codes_result
    }

    override fun init() {
        topBar.setTitle("生成结果")
        topBar.addLeftBackImageButton().setOnClickListener { onBackClicked(this) }
        topBar.addRightImageButton(R.mipmap.ic_action_black, R.id.top_bar_right_image).setOnClickListener { onMoreClicked(this) }
        val content = intent.getStringArrayListExtra("Content")
        // Covers both a missing extra and an empty list, so the adapter is never built without
        // items.
        if (content.isNullOrEmpty()) {
            finish()
            return
        }
        type = intent.getStringExtra("Type") ?: type
        mAdapter = CodesAdapter(content, type)
        recycler_codes.layoutManager = LinearLayoutManager(this)
        recycler_codes.adapter = mAdapter
    }

    /** 广告关闭（或无广告）后，申请存储权限并触发对应后续动作 */
    override fun onAdClosed() {
        super.onAdClosed()
        if (pendingAction == -1) return
        // Posts the permission request to the UI thread's queue rather than running it inside the
        // ad-close callback itself.
        topBar.post { requestStoragePermission() }
    }

    /** 申请存储权限：权限通过后才执行后续动作 */
    private fun requestStoragePermission() {
        PermissionUtils.requestPermissions(
            this,
            "需要存储权限，用于保存图片",
            object : PermissionUtils.PermissionListener {
                // Exporting happens only on grant; a denial leaves pendingAction set and does
                // nothing.
                override fun onGranted() = saveImages()
                override fun onDenied() {}
            },
            "android.permission.MANAGE_EXTERNAL_STORAGE"
        )
    }

    /** 先按当前颜色和文字设置生成全部码图，再将列表项逐一渲染为 bitmap，按 pendingAction 保存图片 / 分享 / 生成PDF */
    private fun saveImages() {
        // Regenerates the code images first, so the current colour and text settings are in every
        // exported bitmap.
        mAdapter.generateBitmaps(mAdapter.data)
        val bitmaps = arrayListOf<Bitmap>()
        // Creates and binds a fresh holder for each position instead of using attached rows, so
        // rows scrolled off screen are rendered too; for example, 5 codes give 5 bitmaps in list
        // order.
        for (i in 0 until mAdapter.itemCount) {
            val itemView = mAdapter.createViewHolder(recycler_codes, mAdapter.getItemViewType(i))
            mAdapter.onBindViewHolder(itemView, i)
            bitmaps.add(
                ImageUtil.measureViewToBitmap(itemView.itemView.findViewById<FrameLayout>(R.id.fl_item))
            )
        }
        when (pendingAction) {
            // 保存图片
            1 -> {
                showBlockingLoading("")
                // Bitmaps are measured on the UI thread above; only the file writes run here, and
                // UI calls go back through runOnUiThread.
                thread {
                    bitmaps.forEach { ImageUtil.savePngToAppDir(this, it) }
                    runOnUiThread {
                        dismissLoading()
                        showSuccessDelayed(topBar, "保存成功")
                    }
                }
            }

            // 保存后分享图片
            2 -> {
                showBlockingLoading("")
                thread {
                    // Paths are added in bitmap order, so the shared images keep the list order.
                    val paths = arrayListOf<String>()
                    bitmaps.forEach {
                        paths.add(ImageUtil.savePngToAppDir(this, it))
                    }
                    runOnUiThread {
                        dismissLoading()
                        ShareUtil.shareImages(this, paths)
                    }
                }
            }

            // 生成 PDF
            3 -> {
                showBlockingLoading("")
                thread {
                    ImageUtil.saveBitmapsAsPdf(bitmaps)
                    runOnUiThread {
                        dismissLoading()
                        showSuccessDelayed(topBar, "保存成功")
                    }
                }
            }
        }
    }

    private fun showOptionsDialog() {
        val mBottomSheetDialog = BottomSheetDialog(this, R.style.DialogStyle)
        mBottomSheetDialog.setContentView(R.layout.popu_bottom_make_codes_options)
        mBottomSheetDialog.setDismissWithAnimation(true)
        // Captured for the click lambdas, which pass the activity on to the handler methods.
        val activity = this
        // The !! lookups require popu_bottom_make_codes_options to contain every one of these ids,
        // or opening the sheet throws.
        mBottomSheetDialog.findViewById<QMUIAlphaTextView>(R.id.qtv_foreground)!!
            .setOnClickListener { onForegroundClicked(mBottomSheetDialog, activity) }
        // Holds the inverse of the adapter's current state, which is the value the toggle will
        // apply. If text is shown, it is false: the QR label reads "隐藏二维码内容" and a tap hides the
        // text.
        val isShowText = !mAdapter.isShowText()
        when (type) {
            "Code" -> {
                // For "Code", the label is replaced only when the text is hidden; otherwise the
                // layout's own text stays.
                if (isShowText) {
                    mBottomSheetDialog.findViewById<QMUIAlphaTextView>(R.id.qtv_text)!!
                        .setText("显示条码底部文字")
                }
            }
            else -> {
                if (isShowText) {
                    mBottomSheetDialog.findViewById<QMUIAlphaTextView>(R.id.qtv_text)!!
                        .setText("显示二维码内容")
                } else {
                    mBottomSheetDialog.findViewById<QMUIAlphaTextView>(R.id.qtv_text)!!
                        .setText("隐藏二维码内容")
                }
            }
        }
        mBottomSheetDialog.findViewById<QMUIAlphaTextView>(R.id.qtv_text)!!
            .setOnClickListener { onTextToggleClicked(mBottomSheetDialog, activity, isShowText) }
        mBottomSheetDialog.findViewById<QMUIAlphaTextView>(R.id.qtv_save)!!
            .setOnClickListener { onSaveClicked(mBottomSheetDialog, activity) }
        mBottomSheetDialog.findViewById<QMUIAlphaTextView>(R.id.qtv_share)!!
            .setOnClickListener { onShareClicked(mBottomSheetDialog, activity) }
        mBottomSheetDialog.findViewById<QMUIAlphaTextView>(R.id.qtv_pdf)!!
            .setOnClickListener { onPdfClicked(mBottomSheetDialog, activity) }
        mBottomSheetDialog.findViewById<QMUIAlphaTextView>(R.id.qtv_cancle)!!
            .setOnClickListener { onCancelClicked(mBottomSheetDialog) }
        mBottomSheetDialog.show()
    }

    /** 切换码前景色：先关闭弹窗再打开取色器，选中后应用到适配器 */
    private fun onForegroundClicked(
        bottomSheetDialog: BottomSheetDialog,
        activity: MakeCodesResultActivity
    ) {
        // The isShowing guard makes a second tap after the sheet starts closing do nothing; the
        // same guard opens every sheet handler.
        if (!bottomSheetDialog.isShowing) return
        bottomSheetDialog.cancel()
        // The picker starts from the adapter's current text colour, and the chosen colour goes
        // back through setTextColor.
        ColorPickerDialog(false)
            .setColor(activity.mAdapter.getTextColor())
            .setOnColorListener { color ->
                applyForeground(activity, color)
            }
            .show(activity.supportFragmentManager, "foreground")
    }

    private fun applyForeground(activity: MakeCodesResultActivity, color: Int) {
        activity.mAdapter.setTextColor(color)
    }

    /** 切换「显示/隐藏」码下方文字：先关闭弹窗再更新适配器 */
    private fun onTextToggleClicked(
        bottomSheetDialog: BottomSheetDialog,
        activity: MakeCodesResultActivity,
        isShowText: Boolean
    ) {
        if (!bottomSheetDialog.isShowing) return
        bottomSheetDialog.cancel()
        // Passes the already-inverted flag computed when the sheet was built.
        activity.mAdapter.setShowText(isShowText)
    }

    /** 选择「保存」后展示广告（无广告时直接继续） */
    private fun onSaveClicked(
        bottomSheetDialog: BottomSheetDialog,
        activity: MakeCodesResultActivity
    ) {
        if (!bottomSheetDialog.isShowing) return
        bottomSheetDialog.cancel()
        // Must be set before either branch, because onAdClosed returns early while it is -1.
        activity.pendingAction = 1
        // With ads disabled, calling onAdClosed directly sends the same permission-and-export
        // path.
        if (AdConfig.adDisabled) activity.onAdClosed() else activity.startAdSession()
    }

    /** 选择「分享」后展示广告（无广告时直接继续） */
    private fun onShareClicked(
        bottomSheetDialog: BottomSheetDialog,
        activity: MakeCodesResultActivity
    ) {
        if (!bottomSheetDialog.isShowing) return
        bottomSheetDialog.cancel()
        // Code 2 makes saveImages write the PNGs and pass their paths to the share sheet.
        activity.pendingAction = 2
        if (AdConfig.adDisabled) activity.onAdClosed() else activity.startAdSession()
    }

    /** 选择「生成PDF」后展示广告（无广告时直接继续） */
    private fun onPdfClicked(
        bottomSheetDialog: BottomSheetDialog,
        activity: MakeCodesResultActivity
    ) {
        if (!bottomSheetDialog.isShowing) return
        bottomSheetDialog.cancel()
        // Code 3 makes saveImages write all the bitmaps into one PDF instead of separate images.
        activity.pendingAction = 3
        if (AdConfig.adDisabled) activity.onAdClosed() else activity.startAdSession()
    }

    /** 取消：仅关闭弹窗 */
    private fun onCancelClicked(bottomSheetDialog: BottomSheetDialog) {
        if (!bottomSheetDialog.isShowing) return
        bottomSheetDialog.cancel()
    }

    /** 点击右上角「更多」：弹出底部操作弹窗 */
    private fun onMoreClicked(activity: MakeCodesResultActivity) {
        activity.showOptionsDialog()
    }

    /** 点击左上角返回 */
    private fun onBackClicked(activity: MakeCodesResultActivity) {
        activity.finish()
    }

}
