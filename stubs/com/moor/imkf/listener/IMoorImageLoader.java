// Stand-in for the 7moor customer-service SDK (com.m7.imkfsdk, com.moor.imkf), a chat service that
// is not rebuilt here: a chat session is opened and kept, no agent answers, nothing is unread.
package com.moor.imkf.listener;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface IMoorImageLoader {
    void loadImage(boolean isGif, boolean isDownload, String url, ImageView imageView, int width, int height, float radius,
                   Drawable placeholder, Drawable error, IMoorImageLoaderListener listener);

    void loadVideoImage(String url, ImageView imageView, int width, int height, int frame, float radius, IMoorImageLoaderListener listener);

    void clear(ImageView imageView);
}
