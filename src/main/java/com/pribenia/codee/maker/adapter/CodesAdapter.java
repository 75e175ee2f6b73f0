package com.pribenia.codee.maker.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pribenia.codee.maker.R;
import com.pribenia.codee.maker.util.CodeBitmapUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CodesAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private final String type;
    private final Map<String, Bitmap> bitmapCache = new HashMap<>();

    private int textColor = Color.BLACK;
    private boolean showText = true;

    public CodesAdapter(List<String> codes, String type) {
        super(R.layout.item_codes, codes);
        this.type = type;
        loadBitmaps(codes);
    }

    private void loadBitmaps(List<String> codes) {
        new Thread(() -> generateBitmaps(codes)).start();
    }

    public void generateBitmaps(List<String> codes) {
        for (String code : codes) {
            Bitmap bitmap;
            if (type.equals("Code")) {
                bitmap = CodeBitmapUtil.createBarcode(code, textColor, showText);
            } else {
                bitmap = CodeBitmapUtil.createQrCode(code, textColor);
            }

            if (bitmap != null) {
                bitmapCache.put(code, bitmap);
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, String code) {
        // 加载缩略图
        ImageView imageView = holder.getView(R.id.imageView);
        loadThumbnail(imageView, code);

        // 如果是二维码，显示其内容文本
        TextView textView = holder.getView(R.id.tv);
        boolean showContent = !type.equals("Code") && showText;
        if (showContent) {
            textView.setText(code);
            textView.setTextColor(textColor);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void loadThumbnail(ImageView imageView, String content) {
        Bitmap cachedBitmap = bitmapCache.get(content);
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            new Thread(() -> {
                generateAndShow(content, imageView);
            }).start();
        } else {
            imageView.setImageBitmap(cachedBitmap);
        }
    }

    private void generateAndShow(String content, ImageView view) {
        Bitmap bitmap;
        if (type.equals("Code")) {
            bitmap = CodeBitmapUtil.createBarcode(content, textColor, showText);
        } else {
            bitmap = CodeBitmapUtil.createQrCode(content, textColor);
        }

        if (bitmap != null) {
            bitmapCache.put(content, bitmap);
        }

        new Handler(Looper.getMainLooper()).post(() -> {
            view.setImageBitmap(bitmap);
        });
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isShowText() {
        return showText;
    }

    public void setTextColor(int color) {
        if (this.textColor != color) {
            this.textColor = color;
            bitmapCache.clear();
            notifyDataSetChanged();
        }
    }

    public void setShowText(boolean show) {
        if (this.showText != show) {
            this.showText = show;
            bitmapCache.clear();
            notifyDataSetChanged();
        }
    }
}
