// Stand-in for the 7moor customer-service SDK (com.m7.imkfsdk, com.moor.imkf), a chat service that
// is not rebuilt here: a chat session is opened and kept, no agent answers, nothing is unread.
package com.moor.imkf.listener;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;

public interface IMoorImageLoaderListener {
    void onLoadStarted(Drawable placeholder);
    void onLoadComplete(Bitmap bitmap);
    void onLoadFailed(Drawable error);
    void onResourceReady(File file);
}
