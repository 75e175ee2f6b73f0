/*
 * Uploads local image files one at a time as multipart posts to the server's upload endpoint, then
 * delivers the returned addresses on the main thread. A single-thread executor runs calls in turn,
 * so a second uploadImages waits for the first, and all calls share one OkHttpClient.
 */
package com.pribenia.codee.maker.util.upload;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribenia.codee.maker.App;
import com.pribenia.codee.maker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传图片到服务器，返回图片地址
 */
public class ImageUploader {

    private static final ImageUploader instance = new ImageUploader();
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ImageUploader getInstance() {
        return instance;
    }

    /**
     * Uploads the images one by one; the callback gets their addresses in order, or null as soon
     * as one fails.
     */
    public void uploadImages(List<String> paths, UploadCallback<List<String>> callback) {
        String url = App.getInstance().getString(R.string.server_url) + "api/uploadImage";
        // Copies the paths, so the caller changing its list after this call does not affect the
        // upload.
        List<String> files = new ArrayList<>(paths);
        executor.execute(() -> {
            List<String> urls = new ArrayList<>();
            try {
                for (String path : files) {
                    File file = new File(path);
                    RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.get("image/*")))
                            .build();
                    // try-with-resources closes each response before the next file starts.
                    try (Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
                        JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                        // The body is parsed before the status check, so an error body that is not
                        // JSON, or JSON without "code", also ends in the catch. An HTTP 200 with
                        // code 500 fails as well.
                        if (!response.isSuccessful() || json.get("code").getAsInt() != 200) {
                            throw new IllegalStateException("upload refused: " + json);
                        }
                        // "obj" must be a JSON string holding the uploaded image's address.
                        urls.add(json.get("obj").getAsString());
                    }
                }
                // An empty paths list reaches here at once and gives an empty list, not null. On
                // failure, addresses already uploaded are dropped.
                mainHandler.post(() -> callback.onResult(urls));
            } catch (Exception e) {
                e.printStackTrace();
                mainHandler.post(() -> callback.onResult(null));
            }
        });
    }
}
