/*
 * A list of media files in which a tap toggles the item in a selection list capped at max. Each
 * row's checkmark is drawn from that list, and a tap past the cap calls the max-reached listener
 * instead of selecting. The list can be passed in so earlier choices stay selected.
 */
package com.pribenia.codee.maker.c

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.entity.MediaModel

/**
 * 媒体选择列表：点击选中或取消，最多选max个
 */
class MediaPickerAdapter(
    data: MutableList<MediaModel>,
    private val max: Int,
    private val selected: ArrayList<MediaModel> = ArrayList()
) : BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.item_picker_media, data) {

    private var onMaxReached: () -> Unit = {}

    init {
        setOnItemClickListener { _, _, position -> toggle(position) }
    }

    fun setOnMaxReachedListener(listener: () -> Unit) {
        onMaxReached = listener
    }

    fun getSelectedMedia(): ArrayList<MediaModel> = selected

    private fun toggle(position: Int) {
        val item = getItem(position)
        // contains and remove use MediaModel.equals, which compares paths only, so a preselected
        // item matches the row with the same path.
        if (selected.contains(item)) {
            selected.remove(item)
        } else if (selected.size >= max) {
            onMaxReached()
            // Returns without redrawing, since the selection did not change.
            return
        } else {
            selected.add(item)
        }
        notifyItemChanged(position)
    }

    override fun convert(holder: BaseViewHolder, item: MediaModel) {
        Glide.with(context).load(item.path).into(holder.getView<ImageView>(R.id.mediaImage))
        holder.setText(R.id.mediaName, item.name)
        holder.setVisible(R.id.mediaChecked, selected.contains(item))
    }
}
