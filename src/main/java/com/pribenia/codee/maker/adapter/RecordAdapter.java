/*
 * Lists saved code records with a type label, a time and a barcode or QR thumbnail. Each cache
 * miss draws the thumbnail on a new thread and hands it to the main thread, where it is cached
 * under content plus type and set on the view if the view still shows that record. A record whose
 * thumbnail cannot be drawn is deleted from the LitePal database and dropped from the list.
 */
package com.pribenia.codee.maker.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pribenia.codee.maker.R;
import com.pribenia.codee.maker.entity.RecordModel;
import com.pribenia.codee.maker.util.CodeBitmapUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

public class RecordAdapter extends BaseQuickAdapter<RecordModel, BaseViewHolder> {

    /**
     * Gets during binding and puts in the posted callback both run on the main thread.
     */
    private final Map<String, Bitmap> bitmapCache = new HashMap<>();

    public RecordAdapter(List<RecordModel> data) {
        super(R.layout.item_records, data);
    }

    public void clearCache() {
        bitmapCache.clear();
    }

    private void generateBitmap(RecordModel model, String key, ImageView imageView) {
        Bitmap thumb = model.getType().equals("Code")
                ? CodeBitmapUtil.createBarcode(model.getContent())
                : CodeBitmapUtil.createQrCode(model.getContent());

        new Handler(Looper.getMainLooper()).post(() -> {
            onBitmapReady(thumb, key, imageView, model);
        });
    }

    private void onBitmapReady(Bitmap thumb, String key, ImageView imageView, RecordModel model) {
        if (thumb != null) {
            bitmapCache.put(key, thumb);
            // Only while the row still shows this record
            if (key.equals(imageView.getTag())) {
                imageView.setImageBitmap(thumb);
            }
        } else {
            LitePal.delete(RecordModel.class, model.getId()); // 直接删除记录
            remove(model);
        }
    }

    private void loadThumbnail(ImageView imageView, RecordModel model) {
        // The key joins content and type, e.g. "123" as "Code" gives "123|Code", so the same text
        // as a barcode and as a QR code is cached separately.
        String content = model.getContent() + "|" + model.getType();
        imageView.setTag(content);
        Bitmap thumb = bitmapCache.get(content);
        if (thumb == null || thumb.isRecycled()) {
            // 缓存没有就创建
            new Thread(() -> generateBitmap(model, content, imageView)).start();
        } else {
            // 缓存里有，直接设置
            imageView.setImageBitmap(thumb);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, RecordModel model) {
        ImageView imageView = holder.getView(R.id.imageView);
        loadThumbnail(imageView, model);

        String type = model.getType().equals("Code") ? "条形码" : "二维码";
        holder.setText(R.id.typeView, type);
        holder.setText(R.id.timeView, model.getTime());
    }

    public Bitmap getCachedBitmap(int pos) {
        RecordModel item = getItem(pos);
        // Builds the same key as loadThumbnail; returns null if that row's thumbnail was never
        // drawn or the cache was cleared.
        return bitmapCache.get(item.getContent() + "|" + item.getType());
    }
}
