/*
 * Runs a batch scanner for one batch, identified by the Long extra "Id". Each code text from the
 * camera, a picked image or the manual-input dialog goes through saveItem. saveItem stores it as a
 * BatchItemModel in LitePal unless the same content already exists for that batchId, puts it at
 * the top of the list adapter and refreshes the count label. mCameraScan is created only after
 * camera permission is granted, so its uses check isInitialized first. Export writes the adapter's
 * items, one per line, to a text file named after the batch title, after the ad step and a storage
 * permission request.
 */
package com.pribenia.codee.maker.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.pribenia.codee.maker.entity.PickerMediaParameter
import com.pribenia.codee.maker.view.PickerMediaContract
import com.doris.media.picker.utils.permission.PermissionUtils
import com.google.zxing.Result
import com.king.zxing.CameraScan
import com.king.zxing.DefaultCameraScan
import com.king.zxing.util.CodeUtils
import com.pribenia.codee.maker.App
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.ad.AdActivity
import com.pribenia.codee.maker.ad.AdConfig
import com.pribenia.codee.maker.adapter.BatchAdapter
import com.pribenia.codee.maker.entity.BatchItemModel
import com.pribenia.codee.maker.entity.BatchModel
import com.pribenia.codee.maker.util.FileUtil
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.android.synthetic.main.activity_scan_batch.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread
import org.litepal.LitePal

@SuppressLint("SetTextI18n")
class ScanBatchActivity : AdActivity(), CameraScan.OnScanResultCallback {
    /**
     * Zero means no batch. init finishes the activity when the extra is missing or zero, so code
     * after that check can rely on a non-zero id.
     */
    private var batchId = 0L
    /**
     * Assigned only in startCameraScan, which runs only once camera permission is granted; until
     * then the field is uninitialized.
     */
    private lateinit var mCameraScan: CameraScan
    private lateinit var mAdapter: BatchAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_scan_batch
    }

    override fun isSystemBarEnabled(): Boolean {
        return false
    }

    /**
     * The duplicate check is per batch, so the same content may be saved in other batches. For
     * example, scanning "A" twice in batch 5 stores it once and shows a toast the second time. The
     * new item goes to index 0, which matches the id-descending order used when the list is
     * loaded.
     */
    private fun saveItem(content: String) {
        val existing = LitePal.where("content=? and batchId=?", content, batchId.toString())
            .find(BatchItemModel::class.java)
        if (existing.isNullOrEmpty()) {
            val batchItemModel = BatchItemModel()
            batchItemModel.content = content
            batchItemModel.batchId = batchId
            batchItemModel.save()
            mAdapter.addData(0, batchItemModel)
            tv_num.text = "数量：${mAdapter.itemCount}"
        } else {
            Toast.makeText(this@ScanBatchActivity, "数据已存在！", Toast.LENGTH_SHORT).show()
        }
    }

    override fun init() {
        topBar.addLeftImageButton(R.drawable.left_back, R.drawable.ic_back).setOnClickListener { finish() }
        // The current value, zero, is the default when the intent carries no "Id" extra.
        batchId = intent.getLongExtra("Id", batchId)
        if (batchId == 0L) {
            finish()
            return
        }
        qib_edit.setOnClickListener { showManualInput() }
        // Registered in init, during activity creation, as the Activity Result API requires. Only
        // the first picked path is scanned.
        val selectLauncher = registerForActivityResult(PickerMediaContract()) { result ->
            if (result.isPicker) {
                scanPicture(result.firstPath)
            }
        }
        qib_album_import.setOnClickListener { selectLauncher.launch(PickerMediaParameter()) }
        qib_flashlight.setOnClickListener {
            if (this::mCameraScan.isInitialized) {
                mCameraScan.enableTorch(!mCameraScan.isTorchEnabled)
            } else {
                showInfoDelayed(topBar, "请先授权")
            }
        }
        qtv_txt.setOnClickListener {
            // Export is offered only when the list has at least one item; an empty list shows a
            // message instead.
            if (mAdapter.itemCount > 0) {
                // With ads disabled, onAdClosed is called directly, so the export runs through the
                // same permission request and save as it does after an ad.
                if (AdConfig.adDisabled) {
                    onAdClosed()
                } else {
                    startAdSession()
                }
            } else {
                showInfoDelayed(topBar, "无可导出数据")
            }
        }
        // Rows are loaded newest first, and saveItem inserts at index 0 to keep that order.
        mAdapter = BatchAdapter(
            LitePal.where("batchId=?", batchId.toString()).order("id desc")
                .find(BatchItemModel::class.java)
        )
        // Only the delete button inside each row triggers the child click listener below.
        mAdapter.addChildClickViewIds(R.id.qib_delete_del)
        mAdapter.setOnItemChildClickListener { _, _, position ->
            val item = mAdapter.getItem(position)
            QMUIDialog.MessageDialogBuilder(this)
                .setMessage("确定删除${item.content}？")
                .addAction("取消") { dialog, _ ->
                    dialog.dismiss()
                }
                .addAction("确定") { dialog, _ ->
                    dialog.dismiss()
                    // The database row is removed by id before the adapter item, then the count
                    // label is refreshed from the adapter.
                    LitePal.delete(BatchItemModel::class.java, item.id)
                    mAdapter.remove(item)
                    tv_num.text = "数量：${mAdapter.itemCount}"
                }
                .show()
        }
        recycler_batch.layoutManager = LinearLayoutManager(this)
        recycler_batch.adapter = mAdapter
        tv_num.text = "数量：${mAdapter.itemCount}"
        // If camera permission is already granted, the preview starts at once. Otherwise
        // tv_permission is shown and acts as the button that requests it.
        if (PermissionUtils.isGranted(context, Manifest.permission.CAMERA)) {
            tv_permission.visibility = View.GONE
            startCameraScan()
        } else {
            tv_permission.visibility = View.VISIBLE
        }
        tv_permission.setOnClickListener {
            PermissionUtils.requestPermissions(
                this@ScanBatchActivity,
                "需要相机权限，用于扫描识别二维码/条形码",
                object : PermissionUtils.PermissionListener {
                    override fun onGranted() {
                        tv_permission.visibility = View.GONE
                        startCameraScan()
                    }

                    override fun onDenied() {}
                }, Manifest.permission.CAMERA
            )
        }
    }

    override fun onDestroy() {
        // The camera is released only if scanning was ever started, and before super.onDestroy.
        if (this::mCameraScan.isInitialized) {
            mCameraScan.release()
        }
        super.onDestroy()
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Posted to the top bar, so the permission request runs on the UI thread after the current
        // callback has returned.
        topBar.post {
            PermissionUtils.requestPermissions(
                this@ScanBatchActivity,
                "需要存储权限，用于保存图片",
                object : PermissionUtils.PermissionListener {
                    override fun onGranted() {
                        save()
                    }

                    override fun onDenied() {}
                },
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )
        }
    }

    override fun onScanResultCallback(result: Result?): Boolean {
        // Null results are ignored. Every non-null result goes through saveItem and its duplicate
        // check.
        if (result != null) {
            saveItem(result.text)
        }
        return true
    }

    private fun startCameraScan() {
        // Binds the camera to previewView and registers this activity to receive decoded results.
        mCameraScan = DefaultCameraScan(this@ScanBatchActivity, previewView)
        mCameraScan.setOnScanResultCallback(this)
        mCameraScan.startCamera()
    }

    override fun handleSystemPermissionReturn() {
        super.handleSystemPermissionReturn()
        // The camera permission is checked again after the system permission flow returns, so a
        // grant made there starts scanning without reopening the screen.
        if (PermissionUtils.isGranted(context, Manifest.permission.CAMERA)) {
            tv_permission.visibility = View.GONE
            startCameraScan()
        }
    }

    /**
     * 识别图片
     */
    private fun scanPicture(path: String) {
        showBlockingLoading("")
        doAsync {
            // Decoding runs off the main thread. A null or empty result means no code was found,
            // and the UI block reports it instead of saving.
            val result = CodeUtils.parseCode(BitmapFactory.decodeFile(path))
            uiThread {
                dismissLoading()
                if (result.isNullOrEmpty()) {
                    showInfoDelayed(
                        topBar, "未识别到条形码或二维码"
                    )
                } else {
                    saveItem(result)
                }
            }
        }
    }

    /**
     * 手动输入
     */
    private fun showManualInput() {
        val dialog = Dialog(context, R.style.DialogTheme)
        dialog.setContentView(R.layout.dialog_writein)
        dialog.findViewById<TextView>(R.id.tv_title).text = "手动导入"
        dialog.findViewById<QMUIAlphaTextView>(R.id.qtv_cancle).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<QMUIAlphaTextView>(R.id.qtv_sure).setOnClickListener {
            // Input is trimmed, so text made only of whitespace counts as empty and the dialog
            // stays open.
            val content = dialog.findViewById<EditText>(R.id.et_content).text.toString().trim()
            if (content.isEmpty()) {
                Toast.makeText(this@ScanBatchActivity, "请输入内容！", Toast.LENGTH_SHORT)
                    .show()
            } else {
                dialog.dismiss()
                saveItem(content)
            }
        }
        dialog.show()
    }

    private fun save() {
        showBlockingLoading("正在导出")
        // The batch title becomes the file name. It is looked up on the calling thread before the
        // background block starts.
        val name = LitePal.find(BatchModel::class.java, batchId).title
        doAsync {
            val buffer = StringBuffer()
            // Each item's content is followed by a newline, in adapter order, which is newest
            // first; three items give three lines.
            mAdapter.data.forEach {
                buffer.append(it.content)
                buffer.append("\n")
            }
            // The file is written inside the app's documents path, and the success message shows
            // that path.
            FileUtil.writeFile("${App.getInstance().getDocumentsPath()}/$name.txt", buffer.toString())
            uiThread {
                dismissLoading()
                showSuccessDelayed(
                    topBar, "导出成功，存储在手机${App.getInstance().getDocumentsPath()}目录下"
                )
            }
        }
    }

    companion object Launcher {
        fun start(context: Context?, batchId: Long) {

            // A null context starts nothing. The batch id travels as the "Id" extra that init
            // reads.
            context?.startActivity<ScanBatchActivity>(
                "Id" to batchId
            )
        }
    }
}
