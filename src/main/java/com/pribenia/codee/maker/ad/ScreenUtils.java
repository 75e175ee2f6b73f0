package com.pribenia.codee.maker.ad;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（广告位大小）
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The screen width in dp, the width an express ad is given. */
    public static float getExpressWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    /** A height in pixels as dp. */
    public static float getExpressHeightDp(Context context, int heightPixels) {
        return heightPixels / context.getResources().getDisplayMetrics().density;
    }
}
