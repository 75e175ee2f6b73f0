/*
 * Carries out the chat SDK's image-loading requests with Glide under the application context the
 * SDK holds. File requests are downloaded on a new thread and handed to the listener. Local images
 * load as GIFs straight into the view, and other images load as bitmaps through ImageTarget, which
 * shows them and relays load events. Video thumbnails and clearing also go through Glide.
 */
package com.pribenia.codee.maker.kf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.pribenia.codee.maker.R;
import com.moor.imkf.lib.utils.MoorDensityUtil;
import com.moor.imkf.listener.IMoorImageLoader;
import com.moor.imkf.listener.IMoorImageLoaderListener;
import com.moor.imkf.utils.YKFUtils;

import java.io.File;
import java.util.concurrent.Future;

public class MoorImageLoader implements IMoorImageLoader {

    private final Context appContext;

    public MoorImageLoader() {
        this.appContext = YKFUtils.getInstance().getApplication();
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadImage(final boolean isLocal, final boolean isCacheFile, String url, final ImageView target,
                          int width, int height, float radius, Drawable placeholder, Drawable errorholder,
                          final IMoorImageLoaderListener loaderListener) {
        // Without an application context the request is dropped and the listener hears nothing.
        if (appContext == null) {
            return;
        }

        if (isCacheFile) {
            // Future.get blocks until the download ends, so it runs off the calling thread; any
            // exception, including a failed download, reports onLoadFailed with no drawable.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Future<File> files = Glide.with(appContext)
                            .asFile()
                            .load(url)
                            .error(R.drawable.ykfsdk_image_download_fail_icon)
                            .submit();
                    try {
                        File file = files.get();
                        if (loaderListener != null) {
                            loaderListener.onResourceReady(file);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loaderListener != null) {
                            loaderListener.onLoadFailed(null);
                        }
                    }
                }
            }).start();
        } else {
            // These calls change this options object in place, so ignoring their return values
            // loses nothing, which is why the CheckResult lint is suppressed.
            RequestOptions options = new RequestOptions();
            options.dontAnimate().fitCenter();
            if (placeholder != null) {
                options.placeholder(placeholder);
            } else {
                options.placeholder(R.drawable.ykfsdk_kf_pic_thumb_bg);
            }
            if (errorholder != null) {
                options.error(errorholder);
            } else {
                options.error(R.drawable.ykfsdk_image_download_fail_icon);
            }

            if (radius > 0) {
                // The radius is in dp and is converted to pixels before rounding, e.g. a radius of
                // 8 becomes dp2px(8) pixels.
                options.apply(RequestOptions.bitmapTransform(new RoundedCorners(MoorDensityUtil.dp2px(radius))));
            }

            if (isLocal) {
                // Local files load as GIF straight into the view, caching the decoded resource; no
                // listener callbacks are made on this path.
                options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                Glide.with(appContext)
                        .asGif()
                        .load(url)
                        .apply(options)
                        .into(target);
            } else {
                options.dontAnimate();
                // The size is overridden only when both sides are given, e.g. 200 by 0 keeps the
                // default size.
                if (width != 0 && height != 0) {
                    options.override(width, height);
                }
                Glide.with(appContext)
                        .asBitmap()
                        .load(url)
                        .apply(options)
                        .into(new ImageTarget(this, target, loaderListener));
            }
        }

    }

    @Override
    public void loadVideoImage(String videoUrl, ImageView target, int width, int height, int frameTimeMicros, float radius, IMoorImageLoaderListener loaderListener) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ykfsdk_kf_pic_thumb_bg)
                .error(R.drawable.ykfsdk_image_download_fail_icon)
                .fitCenter();
        // frameTimeMicros picks the frame, in microseconds, that is taken as the thumbnail.
        Glide.with(appContext)
                .load(videoUrl)
                .frame(frameTimeMicros)
                .apply(options)
                .into(target);
    }

    @Override
    public void clear(ImageView target) {
        // Cancels any Glide request on this view and frees its resources.
        Glide.with(appContext).clear(target);
    }
}
