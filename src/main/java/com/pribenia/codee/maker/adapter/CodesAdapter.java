/*
 * Renders code strings as barcode or QR thumbnails, chosen by the type given at construction.
 * Bitmaps are drawn on background threads into a map keyed by the code string, and that map is
 * replaced by a fresh one whenever the text color or text visibility changes. Binding uses the map
 * when it holds a live bitmap; otherwise it draws on a new thread and posts the result to the main
 * thread.
 */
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

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CodesAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Exactly "Code" selects barcodes; any other value selects QR codes, and only QR rows show
     * their content text.
     */
    private final String type;
    // Replaced, not cleared, when the settings change, so drawings in the old settings land in the old map.
    private volatile Map<String, Bitmap> bitmapCache = new ConcurrentHashMap<>();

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

    /**
     * Reads the map, color and text flag once, so a whole run draws with one set of settings even
     * if they change midway; a null bitmap is not stored.
     */
    public void generateBitmaps(List<String> codes) {
        Map<String, Bitmap> cache = bitmapCache;
        int color = textColor;
        boolean text = showText;
        for (String code : codes) {
            Bitmap bitmap;
            if (type.equals("Code")) {
                bitmap = CodeBitmapUtil.createBarcode(code, color, text);
            } else {
                bitmap = CodeBitmapUtil.createQrCode(code, color);
            }

            if (bitmap != null) {
                cache.put(code, bitmap);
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
        // For barcodes the text flag is passed into the drawing instead, so the separate text view
        // stays hidden.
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
        // The tag records which code this view now shows; the posted callback compares against it
        // because a recycled view may have been rebound meanwhile.
        imageView.setTag(content);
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
        Map<String, Bitmap> cache = bitmapCache;
        int color = textColor;
        boolean text = showText;
        Bitmap bitmap;
        if (type.equals("Code")) {
            bitmap = CodeBitmapUtil.createBarcode(content, color, text);
        } else {
            bitmap = CodeBitmapUtil.createQrCode(content, color);
        }

        if (bitmap != null) {
            cache.put(content, bitmap);
        }

        new Handler(Looper.getMainLooper()).post(() -> {
            // Only while the row still shows this code in these settings
            if (content.equals(view.getTag()) && cache == bitmapCache) {
                view.setImageBitmap(bitmap);
            }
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
            // notifyDataSetChanged rebinds every visible row, and each misses the empty map and
            // redraws on its own thread; the constructor's preload is not rerun.
            bitmapCache = new ConcurrentHashMap<>();
            notifyDataSetChanged();
        }
    }

    public void setShowText(boolean show) {
        if (this.showText != show) {
            this.showText = show;
            bitmapCache = new ConcurrentHashMap<>();
            notifyDataSetChanged();
        }
    }
}
