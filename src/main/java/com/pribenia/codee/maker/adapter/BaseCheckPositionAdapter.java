/*
 * Keeps one selected row index for list adapters; subclasses read selectedPosition when binding,
 * and selectPosition moves it and refreshes both affected rows.
 */
package com.pribenia.codee.maker.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseCheckPositionAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    protected int selectedPosition;

    public BaseCheckPositionAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /**
     * Returns false and changes nothing when the row is already selected or lies past the end,
     * e.g. position 5 with 5 items is rejected since 5 > 4.
     */
    public boolean selectPosition(int position) {
        if (selectedPosition == position) {
            return false;
        }

        if (position > getItemCount() - 1) {
            return false;
        }

        int oldPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(oldPosition);
        notifyItemChanged(selectedPosition);
        return true;
    }

}
