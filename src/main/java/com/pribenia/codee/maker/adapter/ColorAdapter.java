/*
 * Shows the palette from ColorPalette as tinted swatches with a check mark on the selected one,
 * which starts at index 1.
 */
package com.pribenia.codee.maker.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pribenia.codee.maker.R;
import com.pribenia.codee.maker.util.ColorPalette;

public class ColorAdapter extends BaseCheckPositionAdapter<Integer, BaseViewHolder> {

    public ColorAdapter() {
        super(R.layout.item_color, ColorPalette.getColors());
        selectedPosition = 1;
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer color) {
        ImageView colorIv = holder.getView(R.id.colorIv);
        // The index comes from looking the color up in the data; index 0 gets the transparent
        // icon, and the check shows only where the index equals selectedPosition.
        int position = getItemPosition(color);
        if (position == 0) {
            colorIv.setImageResource(R.mipmap.ic_transparent);
        } else {
            colorIv.setImageResource(R.mipmap.ic_color);
        }
        colorIv.setColorFilter(color);
        holder.setVisible(R.id.checkedIv, position == selectedPosition);
    }

}
