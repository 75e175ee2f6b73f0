/*
 * Small file-system helpers. They replace a file with an empty new one and write a string into it,
 * create a folder and report the result as a readable message, and build time-stamped names with a
 * random five-digit suffix.
 */
package com.pribenia.codee.maker.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class FileUtil {
    private static final String logTag = "FileUtil";

    /**
     * Any existing file at the path is deleted first, so a successful call leaves a fresh empty
     * file. Failures are only logged or printed, and the File object is returned either way.
     */
    public static File createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            logDebug("createFile(): ", "exists-delete=" + file.delete());
        }
        try {
            logDebug("createFile(): ", "create=" + file.createNewFile());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static File writeFile(String path, String content) {
        File file = createFile(path);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // The bytes use the platform default charset.
            fos.write(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 创建文件夹
     *
     * @param dirPath 文件夹路径
     * @return 创建结果
     */
    public static String createDir(String dirPath) {
        File file = new File(dirPath);
        String message = "创建文件夹成功";
        if (!file.exists()) {
            message = file.mkdirs() ? message : "创建文件夹失败";
        } else {
            // For an existing plain file at the path, mkdirs returns false, so this branch reports
            // failure.
            if (file.isFile()) {
                message = file.mkdirs() ? message : "创建文件夹失败";
            } else {
                message = "文件夹已存在，无需创建";
            }
        }
        return message;
    }

    /**
     * 获取以当前时间为名称的随机文件名
     *
     * @return 文件名
     */
    public static String getTimeName() {
        return getFormattedTimeName("yyyyMMdd_HHmmss");
    }

    /**
     * 获取以当前时间为名称的随机文件名
     *
     * @return 文件名
     */
    public static String getFormattedTimeName(String format) {
        // A null or empty pattern falls back to the date alone.
        String formatValue = TextUtils.isEmpty(format) ? "yyyyMMdd" : format;
        SimpleDateFormat sdf = new SimpleDateFormat(formatValue, Locale.CHINA);
        String prefix = sdf.format(Calendar.getInstance().getTime());
        // nextDouble is in [0, 1), so the suffix runs from 10000 to 99999 and always has five
        // digits. For example, 0.5 gives 10000 + 45000 = 55000.
        String suffix = String.valueOf(10000 + (int) (new Random().nextDouble() * 90000));
        return prefix + "_" + suffix;
    }

    /**
     * Joins the pieces with no separator, so callers pass a label and a value that end up side by
     * side.
     */
    private static void logDebug(String... args) {
        StringBuilder sb = new StringBuilder();
        if (args != null && args.length > 0) {
            for (String arg : args) {
                sb.append(arg);
            }
        }
        Log.d(logTag, sb.toString());
    }
}
