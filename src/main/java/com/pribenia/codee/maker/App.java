package com.pribenia.codee.maker;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;

import com.pribenia.codee.maker.util.RxHttpInit;

import org.litepal.LitePal;

import java.io.File;

/**
 * The application: holds the one instance the app reaches from everywhere, starts the database
 * and the network layer, and gives the folders for saved images and documents and the clipboard.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
        RxHttpInit.initRxHttp(this);
    }

    /**
     * 保存图片的目录
     */
    public String getImgPath() {
        return folder(Environment.DIRECTORY_PICTURES);
    }

    /**
     * 保存文档（PDF、TXT）的目录
     */
    public String getDocumentsPath() {
        return folder(Environment.DIRECTORY_DOCUMENTS);
    }

    private String folder(String type) {
        File dir = new File(getExternalFilesDir(type), getString(R.string.app_name));
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), text));
    }
}
