/*
 * Lets the user pick pictures, videos or audio from device storage and hands the chosen items back
 * to the calling screen. The launch intent supplies a PickerMediaParameter (type, min, max) and
 * optionally a list of items to start out selected. After storage permission is granted,
 * MediaScanner is queried for the requested type and its results fill a four-column grid. On
 * confirm, the selection count is checked against the limits before the result is set and the
 * activity closes.
 */
package com.pribenia.codee.maker.activity

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.base.BaseActivity
import com.pribenia.codee.maker.c.MediaPickerAdapter
import com.pribenia.codee.maker.entity.MediaModel
import com.pribenia.codee.maker.entity.PickerMediaParameter
import com.pribenia.codee.maker.g.MediaScanner
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.doris.media.picker.utils.permission.PermissionUtils

class PickerMediaActivity : BaseActivity() {

    private lateinit var adapter: MediaPickerAdapter
    /**
     * Falls back to a default-constructed parameter when the intent carries none.
     */
    private lateinit var pickerMediaParameter: PickerMediaParameter
    /**
     * Type label reused in the bar title, the hint toasts and the empty-view messages.
     */
    private lateinit var title: String

    override fun getLayoutId(): Int {
        return R.layout.activity_picker_media
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightTextButton("确定", R.id.top_bar_right_text)
            .setOnClickListener { onConfirmClicked() }

        pickerMediaParameter =
            intent.getParcelableExtra(PickerMediaParameter.PICKER_MEDIA) ?: PickerMediaParameter()
        // Any type other than picture or video is treated as audio, matching the branch in
        // loadMedia.
        title = when (pickerMediaParameter.type) {
            PickerMediaParameter.TYPE_PICTURE -> "图片"
            PickerMediaParameter.TYPE_VIDEO -> "视频"
            else -> "音频"
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("选择" + title)

        // The three-argument constructor, which receives the incoming items, is used only when
        // that extra is present and non-empty. Every path starts with an empty list that a later
        // setList call fills.
        adapter = intent.getParcelableArrayListExtra<MediaModel>(PickerMediaParameter.PICKER_MEDIA_DATA)?.let {
            if (it.isNotEmpty()) {
                MediaPickerAdapter(ArrayList(), pickerMediaParameter.max, it)
            } else {
                MediaPickerAdapter(ArrayList(), pickerMediaParameter.max)
            }
        } ?: MediaPickerAdapter(ArrayList(), pickerMediaParameter.max)

        // Tells the user the selection limit has been reached
        adapter.setOnMaxReachedListener {
            findViewById<QMUITopBarLayout>(R.id.topBar).let {
                // Pictures use a different counting word than videos and audio, and
                // onConfirmClicked repeats this choice.
                val unit = when (pickerMediaParameter.type) {
                    PickerMediaParameter.TYPE_PICTURE -> "张"
                    else -> "个"
                }
                showInfoDelayed(it, "最多${pickerMediaParameter.max}$unit${title}")
            }
        }
        // After the adapter is attached, the item animator is cast to SimpleItemAnimator so change
        // animations can be switched off.
        findViewById<RecyclerView>(R.id.recyclerPickerMedia).apply {
            layoutManager = GridLayoutManager(this@PickerMediaActivity, 4)
            adapter = this@PickerMediaActivity.adapter
        }
        (findViewById<RecyclerView>(R.id.recyclerPickerMedia).itemAnimator as SimpleItemAnimator)
            .supportsChangeAnimations = false

        // The media load starts only in onGranted. A denial replaces the grid area with the empty
        // view's authorisation prompt.
        PermissionUtils.requestPermissions(this, "需要存储权限，用于读取本地$title", object : PermissionUtils.PermissionListener {
                override fun onGranted() {
                    loadMedia()
                }

                override fun onDenied() {
                    onPermissionDenied()
                }

            }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    /**
     * Runs when the user comes back from the system permission screen. The view switches to a
     * loading state and reloads only if access is now granted.
     */
    override fun handleSystemPermissionReturn() {
        super.handleSystemPermissionReturn()
        if (PermissionUtils.isGranted(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            findViewById<QMUIEmptyView>(R.id.emptyView).show(true, "正在加载...", null, null, null)
            loadMedia()
        }
    }

    private fun loadMedia() {
        when (pickerMediaParameter.type) {
            PickerMediaParameter.TYPE_PICTURE -> loadImages()
            PickerMediaParameter.TYPE_VIDEO -> loadVideos()
            else -> loadAudio()
        }
    }

    /**
     * Each query's callback replaces the adapter's whole list and then updates the empty view. The
     * video and audio loaders follow the same steps.
     */
    private fun loadImages() {
        MediaScanner.queryImages(this) {
            adapter.setList(it)
            refreshEmptyView()
        }
    }

    private fun loadVideos() {
        MediaScanner.queryVideos(this) {
            adapter.setList(it)
            refreshEmptyView()
        }
    }

    private fun loadAudio() {
        MediaScanner.queryAudio(this) {
            adapter.setList(it)
            refreshEmptyView()
        }
    }

    /**
     * The grid is made visible only when items exist. With zero items, the empty view shows a
     * no-media message instead.
     */
    private fun refreshEmptyView() {
        if (adapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(R.id.emptyView).hide()
            findViewById<RecyclerView>(R.id.recyclerPickerMedia).visibility = View.VISIBLE
        } else {
            findViewById<QMUIEmptyView>(R.id.emptyView).show(
                false,
                "暂无$title",
                null,
                null,
                null
            )
        }
    }

    /**
     * An empty selection gets its own hint before the minimum check runs. For example, with min 3
     * and two items chosen, the minimum hint appears and no result is set.
     */
    private fun onConfirmClicked() {
        if (adapter.getSelectedMedia().isEmpty()) {
            showInfoDelayed(findViewById(R.id.topBar), "请选择$title")
            return
        }
        if (adapter.getSelectedMedia().size < pickerMediaParameter.min) {
            val unit = when (pickerMediaParameter.type) {
                PickerMediaParameter.TYPE_PICTURE -> "张"
                else -> "个"
            }
            showInfoDelayed(
                findViewById<QMUITopBarLayout>(R.id.topBar),
                "最少${pickerMediaParameter.min}$unit${title}"
            )
            return
        }
        val intent = Intent()
        // The selected items go back under the same PICKER_MEDIA key that carried the input
        // parameter.
        intent.putExtra(PickerMediaParameter.PICKER_MEDIA, adapter.getSelectedMedia())
        setResult(PickerMediaParameter.RESULT_OK, intent)
        finish()
    }

    /**
     * The empty view's action button opens the permission settings page.
     * handleSystemPermissionReturn then picks up any grant made there.
     */
    private fun onPermissionDenied() {
        findViewById<QMUIEmptyView>(R.id.emptyView).show(
            false,
            "未授予访问存储权限，无法访问本地$title！",
            "",
            "去授权"
        ) {
            PermissionUtils.startPermissionActivity(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }
    }

}
