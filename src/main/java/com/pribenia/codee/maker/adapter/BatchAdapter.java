/*
 * Shows a list of batch entries, binding each model's content string into the single text view of
 * the item_batch layout; no other state is kept.
 */
package com.pribenia.codee.maker.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pribenia.codee.maker.R;
import com.pribenia.codee.maker.entity.BatchItemModel;

import java.util.List;

public class BatchAdapter extends BaseQuickAdapter<BatchItemModel, BaseViewHolder> {

    public BatchAdapter(List<BatchItemModel> data) {
        super(R.layout.item_batch, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, BatchItemModel model) {
        holder.setText(R.id.tv, model.getContent());
    }

}
