/*
 * Posted by ImageTarget to a view's queue, it sets the loaded bitmap on that target's view when
 * the queue runs it.
 */
package com.pribenia.codee.maker.kf;

import android.graphics.Bitmap;

class SetBitmapRunnable implements Runnable {

    final ImageTarget target;
    final Bitmap bitmap;

    SetBitmapRunnable(ImageTarget target, Bitmap bitmap) {
        this.target = target;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        target.view.setImageBitmap(bitmap);
    }

}
