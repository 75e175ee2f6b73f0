package com.pribenia.codee.maker.util.upload;

public interface UploadCallback<T> {
    /**
     * Called on the main thread; null when the upload failed.
     */
    void onResult(T result);
}
