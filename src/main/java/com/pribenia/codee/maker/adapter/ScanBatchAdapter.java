/*
 * Lists scanned batches, one row each, binding the batch title into typeView and its time into
 * timeView of the item_scan_batch layout; no other state is kept.
 */
package com.pribenia.codee.maker.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pribenia.codee.maker.R;
import com.pribenia.codee.maker.entity.BatchModel;

import java.util.List;

public class ScanBatchAdapter extends BaseQuickAdapter<BatchModel, BaseViewHolder> {

    public ScanBatchAdapter(List<BatchModel> data) {
        super(R.layout.item_scan_batch, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, BatchModel model) {
        holder.setText(R.id.typeView, model.getTitle());
        holder.setText(R.id.timeView, model.getTime());
    }

}
