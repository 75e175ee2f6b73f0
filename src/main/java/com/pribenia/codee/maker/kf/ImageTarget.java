/*
 * Receives bitmaps from a Glide request made by the chat SDK's image loader, shows them in an
 * optional ImageView and forwards load events to an optional SDK listener.
 */
package com.pribenia.codee.maker.kf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.moor.imkf.listener.IMoorImageLoaderListener;

class ImageTarget extends CustomTarget<Bitmap> {

    final ImageView view;
    final IMoorImageLoaderListener listener;

    ImageTarget(MoorImageLoader loader, ImageView view, IMoorImageLoaderListener listener) {
        // The no-argument CustomTarget asks Glide for the original size unless the request
        // overrides it.
        super();
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource,
                                @Nullable Transition<? super Bitmap> transition) {
        if (view != null) {
            // The bitmap is posted to the view's queue rather than set directly; the listener is
            // told right after posting, so it may run before the view updates.
            view.post(new SetBitmapRunnable(this, resource));
        }
        if (listener != null) {
            listener.onLoadComplete(resource);
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        if (listener != null) {
            listener.onLoadFailed(errorDrawable);
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        if (listener != null) {
            listener.onLoadStarted(placeholder);
        }
    }
}
