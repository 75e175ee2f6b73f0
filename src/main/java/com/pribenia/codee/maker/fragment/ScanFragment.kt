/*
 * Lists the saved scan batches from the LitePal database, newest first, and lets the user create,
 * rename, open or delete them. lazyLoad sets up the top bar, builds the adapter from a query
 * ordered by id descending, wires the row buttons and attaches the adapter to the slide recycler.
 * showBatchNameDialog handles both creating (null batch) and renaming: it rejects blank or
 * duplicate titles, writes to the database, then updates the adapter in place. Views are found
 * through getCachedView, whose map is cleared in onDestroyView so a rebuilt layout is searched
 * afresh.
 */
package com.pribenia.codee.maker.fragment

import android.app.Dialog
import android.content.ContentValues
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.activity.ScanBatchActivity
import com.pribenia.codee.maker.adapter.ScanBatchAdapter
import com.pribenia.codee.maker.base.BaseFragment
import com.pribenia.codee.maker.entity.BatchModel
import com.pribenia.codee.maker.view.SlideRecyclerView
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.litepal.LitePal

/**
 * @name ScanFragment
 * Description: 批量扫描
 */
class ScanFragment : BaseFragment() {

    //view缓存
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Assigned only in lazyLoad; the dialog's confirm handler and the row click listener both read
     * it, so it must be set before either runs.
     */
    private lateinit var mAdapter: ScanBatchAdapter

    /**
     * Formats the stored batch time with zero-padded fields and a 24-hour clock; the fixed locale
     * keeps that text the same whatever the device language.
     */
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA)

    override fun getLayoutId(): Int {
        return R.layout.fragment_scan
    }

    /**
     * Runs the whole screen setup. The list content comes from one database query here, and after
     * that it changes only through adapter calls that mirror each database write.
     */
    override fun lazyLoad() {
        (getCachedView(R.id.topBar) as QMUITopBarLayout)
            .setTitle("批量扫描")
        (getCachedView(R.id.topBar) as QMUITopBarLayout)
            .addRightImageButton(R.mipmap.ic_add_black, R.id.top_bar_right_image).setOnClickListener {
                // A null batch puts the dialog in create mode.
                showBatchNameDialog(null)
            }

        // Ordering by descending id puts the newest batches on top, which matches addData(0, ...)
        // when a batch is created.
        mAdapter =
            ScanBatchAdapter(LitePal.order("id desc").find(BatchModel::class.java))
        // Shown whenever the list is empty, including after the last batch is deleted.
        mAdapter.setEmptyView(createEmptyView())
        // Only these three child ids reach the listener below.
        mAdapter.addChildClickViewIds(R.id.tv_batch, R.id.iv_rename, R.id.iv_delete)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mAdapter.getItem(position)
            when (view.id) {
                //查看
                R.id.tv_batch -> {
                    // Opens the batch detail screen by its database id.
                    ScanBatchActivity.start(context, item.id)
                }
                //重命名
                R.id.iv_rename -> {
                    showBatchNameDialog(item)
                }
                //删除
                R.id.iv_delete -> {

                    QMUIDialog.MessageDialogBuilder(context)
                        .setMessage("确定删除${item.title}？")
                        .addAction("取消") { dialog, _ -> dialog.dismiss() }
                        .addAction("确定") { dialog, _ ->
                            dialog.dismiss()
                            // The row is deleted from the database first and then removed from the
                            // adapter, so the list and the stored data stay in step.
                            LitePal.delete(BatchModel::class.java, item.id)
                            mAdapter.remove(item)
                        }.show()
                }
            }
        }
        (getCachedView(R.id.recycler_sacn_batch) as SlideRecyclerView).run {
            // The next line turns off change animations so the setData call after a rename redraws
            // the row without a cross-fade.
            layoutManager = LinearLayoutManager(this@ScanFragment.context)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        }
        (getCachedView(R.id.recycler_sacn_batch) as SlideRecyclerView).adapter = mAdapter
    }


    /**
     * 添加、修改文件名弹窗
     */
    private fun showBatchNameDialog(batch: BatchModel?) {
        // A new Dialog is built on every call, so nothing carries over from an earlier one; in
        // create mode the title and text keep the layout defaults.
        var mBatchNameDialog = Dialog(context, R.style.DialogTheme)
        mBatchNameDialog.setContentView(R.layout.dialog_writein)
        if (batch != null) {
            mBatchNameDialog.findViewById<TextView>(R.id.tv_title).text = "修改文件名"
            mBatchNameDialog.findViewById<EditText>(R.id.et_content).setText(batch.title)
        }
        mBatchNameDialog.findViewById<QMUIAlphaTextView>(R.id.qtv_cancle).setOnClickListener {
            mBatchNameDialog.dismiss()
        }
        mBatchNameDialog.findViewById<QMUIAlphaTextView>(R.id.qtv_sure).setOnClickListener {
            // Trimmed, so input of only spaces counts as empty and "  a  " is stored as "a".
            val content = mBatchNameDialog.findViewById<EditText>(R.id.et_content).text.toString().trim()
            if (content.isEmpty()) {
                Toast.makeText(requireActivity(), "请输入文件名！", Toast.LENGTH_SHORT).show()
            } else {
                //添加文件——》查询数据库中是否已经存在名称重复的文件，如果存在就弹出Toast提示，不存在就保存并跳转到批次详情页
                if (batch == null) {
                    // Any existing row with exactly this title blocks creation.
                    val batchModels = LitePal.where("title=?", content).find(BatchModel::class.java)
                    if (batchModels.isNullOrEmpty()) {
                        mBatchNameDialog.dismiss()
                        val batchModel = BatchModel()
                        batchModel.title = content
                        batchModel.time = dateFormat.format(Calendar.getInstance().time)
                        // save() gives the model its database id, which the start call below
                        // needs.
                        batchModel.save()
                        // Inserted at position 0 to keep the newest-first order of the initial
                        // query.
                        mAdapter.addData(0, batchModel)
                        ScanBatchActivity.start(context, batchModel.id)
                    } else {
                        Toast.makeText(requireActivity(), "文件已存在！", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // An unchanged title only closes the dialog and leaves the database alone.
                    if (content == batch.title) {
                        mBatchNameDialog.dismiss()
                    } else {
                        // The id!=? condition leaves this batch's own row out, so only other
                        // batches count as duplicates.
                        val sameTitled = LitePal.where("title=? and id!=?", content, batch.id.toString()).find(BatchModel::class.java)
                        if (sameTitled.isNullOrEmpty()) {
                            mBatchNameDialog.dismiss()
                            val values = ContentValues()
                            values.put("title", content)
                            // Updates only the title column of this id. The next line copies the
                            // new title onto the in-memory item, so setData replaces that same
                            // row.
                            LitePal.update(BatchModel::class.java, values, batch.id)
                            batch.title = content
                            mAdapter.setData(mAdapter.getItemPosition(batch), batch)
                        } else {
                            Toast.makeText(requireActivity(), "文件已存在！", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

            }
        }
        mBatchNameDialog.show()
    }

    /**
     * A full-size centered gray label that the adapter shows in place of the rows when there are
     * no batches.
     */
    private fun createEmptyView(): View {
        val emptyView = TextView(context)
        emptyView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        emptyView.text = "暂无文件"
        emptyView.setTextColor(Color.GRAY)
        emptyView.textSize = 20f
        emptyView.gravity = Gravity.CENTER
        return emptyView
    }

    /**
     * 根据[tag]获取缓存View
     */
    fun getCachedView(@IdRes tag: Int): View? {
        // On a miss the view is looked up in the fragment's view. The result is null if the view
        // isn't created yet or the id is missing, and a null is not cached, so a later call tries
        // again.
        return viewCache[tag] ?: run {
            val cacheTemp = this.view?.findViewById<View?>(tag)
            if (cacheTemp != null) {
                viewCache[tag] = cacheTemp
                return cacheTemp
            }
            return null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after the view is destroyed so that stale views from the old layout are never
        // returned.
        clearViewCache()
    }

    /**
     * 清空缓存，主要为了销毁重建时重新查找
     */
    fun clearViewCache() {
        viewCache.clear()
    }
}
