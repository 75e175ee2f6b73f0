/*
 * Turns views into bitmaps and writes bitmaps out, either as a single image file or as a
 * multi-page PDF, then asks the media scanner to index the result so other apps can see it. Image
 * names are FileUtil's time-stamped names with an IMG_ prefix and a .png suffix. The app-wide App
 * instance supplies the screen size used for measuring and the image and document folders.
 */
package com.pribenia.codee.maker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.media.MediaScannerConnection;
import android.print.PrintAttributes;
import android.util.Log;
import android.view.View;

import com.pribenia.codee.maker.App;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ImageUtil {
    private static final String logTag = "ImageUtil";

    public static String createImageName() {
        return "IMG_" + FileUtil.getTimeName() + ".png";
    }

    /**
     * 将 View 转换为 Bitmap
     */
    public static Bitmap drawViewToBitmap(View view) {
        // The view must already have a non-zero size, since createBitmap rejects a zero width or
        // height; measureViewToBitmap provides that size for views that have not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap measureViewToBitmap(View view) {
        // Measuring AT_MOST the screen size lets the view pick its own wrapped size up to the
        // screen. A view that is not attached to a window can then be laid out at the origin and
        // drawn.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(QMUIDisplayHelper.getScreenWidth(App.getInstance()), View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(QMUIDisplayHelper.getScreenHeight(App.getInstance()), View.MeasureSpec.AT_MOST);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return drawViewToBitmap(view);
    }

    private static void logDebug(String... args) {
        StringBuilder sb = new StringBuilder();
        if (args != null && args.length > 0) {
            for (String arg : args) {
                sb.append(arg);
            }
        }
        Log.d(logTag, sb.toString());
    }

    /**
     * 保存 bitmap 到指定文件夹，并通知媒体刷新
     */
    public static String saveBitmap(Context context, Bitmap bitmap, Bitmap.CompressFormat format, String parentPath, String imageName, int quality) {
        // The parent folder must already exist. Write errors are only printed, and the path is
        // still scanned and returned either way.
        File imageFile = new File(parentPath, imageName);
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            bitmap.compress(format, quality, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String savedPath = imageFile.getAbsolutePath();
        MediaScannerConnection.scanFile(context, new String[]{savedPath}, null, null);
        logDebug("saveBitmap(): ", savedPath);
        return savedPath;
    }

    /**
     * 保存多张图片为PDF文件，并通知媒体刷新
     */
    public static String saveBitmapsAsPdf(List<Bitmap> srcList) {
        PdfDocument pdfDocument = new PdfDocument();

        // The A4 width in PDF points is 72 points per inch times the width in thousandths of an
        // inch, divided by 1000, which works out to about 595.
        final int PDF_WIDTH = (int) (72 * PrintAttributes.MediaSize.ISO_A4.getWidthMils() / 1000);
        // The scale and page height come from the first bitmap and are used for every page, so
        // srcList must hold at least one bitmap. For a 600 by 300 first image the factor is about
        // 0.99 and each page is about 297 points high.
        float factor = (PDF_WIDTH) / (float) (srcList.get(0).getWidth());
        int PDF_HEIGHT = (int) (factor * srcList.get(0).getHeight());

        Matrix m = new Matrix();
        m.postScale(factor, factor);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < srcList.size(); i++) {
            // Pages are numbered from zero in list order.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(PDF_WIDTH, PDF_HEIGHT, i).create();
            PdfDocument.Page page = pdfDocument.startPage(pageInfo);
            Canvas pageCanvas = page.getCanvas();
            pageCanvas.drawBitmap(srcList.get(i), m, paint);
            pdfDocument.finishPage(page);
        }
        File myFile = new File(App.getInstance().getDocumentsPath(), FileUtil.getTimeName() + ".pdf");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myFile);
            pdfDocument.writeTo(fos);
            MediaScannerConnection.scanFile(App.getInstance(), new String[]{myFile.getAbsolutePath()}, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the document even when writing fails.
            pdfDocument.close();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return myFile.getAbsolutePath();
    }

    /**
     * 保存png图片到指定文件夹，并通知媒体刷新
     */
    public static String savePngToAppDir(Context context, Bitmap bitmap) {
        return savePngToDir(context, bitmap, App.getInstance().getImgPath());
    }

    /**
     * 保存png图片到指定文件夹，并通知媒体刷新
     */
    public static String savePngToDir(Context context, Bitmap bitmap, String parentPath) {
        // The quality value of 100 has no effect on PNG, which is lossless.
        return saveBitmap(context, bitmap, Bitmap.CompressFormat.PNG, parentPath, createImageName(), 100);
    }
}
