package com.pribenia.codee.maker.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {
    public static void shareFile(Context context, String path, String contentType, String title) {
        File file = new File(path);
        if (file.exists()) {
            Intent share = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android 7, a file URI handed to another app throws, so a content URI from
                // the FileProvider is used instead. This authority has to match a registered
                // provider.
                Uri contentUri = FileProvider.getUriForFile(context, "com.pribenia.codee.maker.fileprovider", file);
                share.putExtra(Intent.EXTRA_STREAM, contentUri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//临时授予读取权限
            } else {
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            share.setType(contentType);
            // setFlags replaces the read grant added above, which is why it is added again on the
            // next line. NEW_TASK lets a non-Activity context start the chooser.
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(share, title));
        } else {
            Toast.makeText(context, title + "不存在", Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareFiles(Context context, List<String> paths, String contentType, String title) {
        ArrayList<Uri> list = new ArrayList<Uri>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Missing paths are skipped silently; only a list with no existing files shows the
            // toast.
            for (String path : paths) {
                File file = new File(path);
                if (file.exists()) {
                    Uri contentUri = FileProvider.getUriForFile(context, "com.pribenia.codee.maker.fileprovider", file);
                    list.add(contentUri);
                }
            }
        } else {
            for (String path : paths) {
                File file = new File(path);
                if (file.exists()) {
                    list.add(Uri.fromFile(file));
                }
            }
        }
        if (list.isEmpty()) {
            Toast.makeText(context, title + "不存在", Toast.LENGTH_SHORT).show();
        } else {
            Intent share = new Intent();
            share.setType(contentType);
            share.setAction(Intent.ACTION_SEND_MULTIPLE);//多个文件分享
            // The read grant covers every URI in the EXTRA_STREAM list.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//临时授予读取权限
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
            context.startActivity(Intent.createChooser(share, title));
        }
    }

    public static void shareImage(Context context, String imagePath) {
        ShareUtil.shareFile(context, imagePath, "image/*", "图片");
    }

    public static void shareImages(Context context, List<String> imagePathList) {
        ShareUtil.shareFiles(context, imagePathList, "image/*", "图片");
    }
}
