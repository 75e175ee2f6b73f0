/*
 * Shows rows of icons whose data items are drawable resource ids, used both as the image and as
 * the item's identity; only the online-service icon gets an unread badge.
 */
package com.pribenia.codee.maker.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pribenia.codee.maker.R;

import java.util.List;

public class LoginMineAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    private int unreadCount = 0;

    public LoginMineAdapter(List<Integer> data) {
        super(R.layout.item_login_mine, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder holder, Integer type) {
        holder.setImageResource(R.id.imageView, type);

        TextView tv = holder.getView(R.id.tv);
        if (type == R.drawable.ic_online_service) {
            if (unreadCount > 0) {
                tv.setVisibility(View.VISIBLE);
                // Counts above 99 are capped in the badge, e.g. 150 shows "99+" while 7 shows "7".
                String text = unreadCount > 99 ? "99+" : unreadCount + "";
                tv.setText(text);
            } else {
                tv.setVisibility(View.GONE);
            }
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    public void setUnreadCount(int unreadCount) {
        if (this.unreadCount == unreadCount) {
            return;
        }

        this.unreadCount = unreadCount;

        // The row is found by its drawable id, so only the online-service row is rebound; an
        // unchanged count has already returned early without any refresh.
        int kfPos = getItemPosition(R.drawable.ic_online_service);
        notifyItemChanged(kfPos);
    }
}
