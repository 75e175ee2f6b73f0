/*
 * Lists saved records of one kind, scan or generated, read from the LitePal database, and lets the
 * user delete or share one. Tapping a row stores its position in selectedPosition and slides an
 * action panel up over a mask. Tapping the mask, pressing back, or choosing either action slides
 * the panel away again. Delete asks for confirmation, then removes both the database row and the
 * list item. Share writes the adapter's cached bitmap for that row to a PNG on a background
 * thread, then opens sharing. The adapter's bitmap cache is cleared when the activity is
 * destroyed.
 */
package com.pribenia.codee.maker.activity

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.doris.media.picker.utils.permission.PermissionUtils
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.ad.AdActivity
import com.pribenia.codee.maker.adapter.RecordAdapter
import com.pribenia.codee.maker.entity.RecordModel
import com.pribenia.codee.maker.util.ImageUtil
import com.pribenia.codee.maker.util.ShareUtil
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.android.synthetic.main.activity_record.*
import org.jetbrains.anko.startActivity
import org.litepal.LitePal
import kotlin.concurrent.thread

class RecordActivity : AdActivity() {

    override fun onAdClosed() {
        super.onAdClosed()
    }

    /**
     * Defaults to "Scan"; any other value is treated as generation records for the title and the
     * empty-list text.
     */
    private var recordType = "Scan"
    private lateinit var mAdapter: RecordAdapter
    override fun init() {
        recordType = intent.getStringExtra("Type") ?: "Scan"
        topBar.setTitle(if (recordType == "Scan") "扫描记录" else "生成记录")
        topBar.addLeftBackImageButton()
            .setOnClickListener { finish() }

        // Records are filtered on the recordType column, loaded once here.
        mAdapter = RecordAdapter(
            LitePal.where("recordType=?", recordType).find(RecordModel::class.java)
        )
        mAdapter.setEmptyView(createEmptyView())
        mAdapter.setOnItemClickListener { _, _, position ->
            selectedPosition = position
            v_mask.visibility = View.VISIBLE
            ll_record.run { QMUIViewHelper.slideIn(this, 200, null, true, QMUIDirection.BOTTOM_TO_TOP) }
        }
        recycler_scan_record.layoutManager = LinearLayoutManager(this)
        recycler_scan_record.adapter = mAdapter
        v_mask.setOnClickListener {
            v_mask.visibility = View.GONE
            ll_record.run { QMUIViewHelper.slideOut(this, 200, null, true, QMUIDirection.TOP_TO_BOTTOM) }
        }
        qib_delete.setOnClickListener {
            // Clicking the mask hides the panel first; selectedPosition keeps its value so the
            // dialog still knows the row.
            v_mask.performClick()
            QMUIDialog.MessageDialogBuilder(this).also {
                it.setMessage("确定删除此记录吗？")
                it.addAction("取消") { dialog, _ ->
                    dialog.dismiss()
                }
            }.addAction("确定") { dialog, _ : Int ->
                dialog.dismiss()
                // The database delete reads the item id before removeAt shifts later rows;
                // resetting to -1 afterwards stops a second confirm from deleting whichever row
                // moved into that position.
                if (selectedPosition != -1) {
                    LitePal.delete(RecordModel::class.java, mAdapter.getItem(selectedPosition).id)
                    mAdapter.removeAt(selectedPosition)
                    selectedPosition = -1
                }
            }.show()
        }
        qib_share.setOnClickListener {
            v_mask.performClick()
            PermissionUtils.requestPermissions(this, "需要存储权限， 用于保存图片", object : PermissionUtils.PermissionListener {
                override fun onDenied() {}

                override fun onGranted() {
                    // The cached bitmap can be null or already recycled, in which case nothing is
                    // saved and an error is shown instead.
                    val bitmap = mAdapter.getCachedBitmap(selectedPosition)
                    if (bitmap != null && !bitmap.isRecycled) {
                        showBlockingLoading("")
                        // Saving runs off the main thread; the blocking loader stays up until
                        // runOnUiThread dismisses it and starts sharing.
                        thread {
                            val path = ImageUtil.savePngToAppDir(this@RecordActivity, bitmap)
                            runOnUiThread {
                                dismissLoading()
                                ShareUtil.shareImage(context, path)
                            }
                        }
                    } else {
                        showErrorDelayed(topBar,"分享失败")
                    }
                }
            }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }
    }

    private fun createEmptyView(): View {
        val view = TextView(this)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.text = if (recordType == "Scan") "暂无扫描记录" else "暂无生成记录"
        view.setTextColor(Color.GRAY)
        view.textSize = 20f
        view.gravity = Gravity.CENTER
        return view
    }

    override fun onDestroy() {
        // Clears the adapter's bitmap cache before the activity is torn down.
        mAdapter.clearCache()
        super.onDestroy()
    }

    /**
     * -1 means no row is selected; set on item tap and reset after a deletion.
     */
    private var selectedPosition = -1

    override fun doOnBackPressed() {
        // When the action panel is showing, back closes it instead of leaving the screen.
        if (ll_record.visibility == View.VISIBLE) {
            v_mask.performClick()
        } else {
            super.doOnBackPressed()
        }
    }

    companion object {
        /**
         * A null context is ignored; type becomes the "Type" extra that init reads.
         */
        fun start(context: Context?, type: String) {
            if (context == null) {
                return
            }

            context.startActivity<RecordActivity>("Type" to type)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_record
    }
}
