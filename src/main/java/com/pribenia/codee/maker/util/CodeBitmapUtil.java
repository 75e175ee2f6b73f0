/*
 * Renders text into Android bitmaps: a CODE_128 barcode with an optional caption strip beneath it,
 * and a 600 by 600 QR code with an optional image laid over its centre. Both public paths encode
 * through ZXing into a BitMatrix. They copy each module into an ARGB pixel array as the foreground
 * or background colour and build a bitmap from that array before any decoration is drawn. The
 * private helpers take that finished bitmap and return a new one, so decoration always comes after
 * encoding. Failures are logged and turned into a null result rather than thrown.
 */
package com.pribenia.codee.maker.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.ColorInt;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.king.zxing.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class CodeBitmapUtil {
    /**
     * Makes a bitmap 50 pixels taller than the barcode and copies the barcode to the top. It then
     * draws the text centred beneath at size 40, with its baseline 40 pixels below the barcode,
     * which leaves 10 pixels under it. Null input gives null and empty text hands back the same
     * bitmap. A barcode with no width or height, or a drawing failure, gives null.
     */
    private static Bitmap addCaption(Bitmap barcodeBitmap, String text, @ColorInt int captionColorInt) {
        if (barcodeBitmap == null) {
            return null;
        }
        if (TextUtils.isEmpty(text)) {
            return barcodeBitmap;
        }
        int barcodeWidth = barcodeBitmap.getWidth();
        int barcodeHeight = barcodeBitmap.getHeight();
        int textSize = 40;
        if (barcodeWidth > 0 && barcodeHeight > 0) {
            Bitmap bitmap = null;
            try {
                bitmap = Bitmap.createBitmap(barcodeWidth, barcodeHeight + 50, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(barcodeBitmap, 0, 0, null);
                //绘制文字,重点是在Paint属性设置
                TextPaint textPaint = new TextPaint();
                textPaint.setAntiAlias(true);
                textPaint.setTextSize(textSize);
                textPaint.setColor(captionColorInt);
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, barcodeWidth / 2F, barcodeHeight + 40, textPaint);
                canvas.save();
                canvas.restore();
                return bitmap;
            } catch (Exception e) {
                LogUtils.w(e.getMessage());
            }
        }
        return null;
    }

    /**
     * Draws the centre image over a copy of the barcode, shrunk or grown to a fifth of the
     * barcode's width. A null or empty centre image hands back the barcode unchanged, and a
     * barcode with no width or height gives null.
     */
    private static Bitmap overlayCenterImage(Bitmap barcodeBitmap, Bitmap centerBitmap) {
        if (barcodeBitmap == null) {
            return null;
        }
        if (centerBitmap == null) {
            return barcodeBitmap;
        }
        int barcodeWidth = barcodeBitmap.getWidth();
        int barcodeHeight = barcodeBitmap.getHeight();
        int centerImageWidth = centerBitmap.getWidth();
        int centerImageHeight = centerBitmap.getHeight();
        if (barcodeWidth == 0 || barcodeHeight == 0) {
            return null;
        }
        if (centerImageWidth == 0 || centerImageHeight == 0) {
            return barcodeBitmap;
        }
        Bitmap bitmap = null;
        //中间图片代码开始
        float f = barcodeWidth * 0.2F / centerImageWidth;
        try {
            bitmap = Bitmap.createBitmap(barcodeWidth, barcodeHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(barcodeBitmap, 0, 0, null);
            //注意画布的放大大小!!!!!!!!!!!!!
            canvas.scale(f, f, barcodeWidth / 2F, barcodeHeight / 2F);
            canvas.drawBitmap(centerBitmap, (barcodeWidth - centerImageWidth) / 2F, (barcodeHeight - centerImageHeight) / 2F, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            LogUtils.w(e.getMessage());
        }
        // Stays null if creating or drawing the bitmap threw.
        return bitmap;
    }

    public static Bitmap createBarcode(String content) {
        return createBarcode(content, Color.BLACK, false);
    }

    /**
     * 创建条形码
     *
     * @param content          条码内容
     * @param captionColorInt 条码及文本颜色
     * @return bitmap
     */
    public static Bitmap createBarcode(String content, @ColorInt int captionColorInt, boolean addCaption) {
        // The single colour is used for both the bars and the caption.
        return createBarcodeBitmap(content, captionColorInt, addCaption, captionColorInt);
    }

    public static Bitmap createBarcodeBitmap(String content, @ColorInt int barcodeColorInt, boolean addCaption, @ColorInt int captionColorInt) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // Asks for 600 by 300, but the matrix's real size is read back below rather than
            // assumed. Content that CODE_128 cannot encode throws and ends in the catch, giving
            // null.
            BitMatrix bitMatrix = multiFormatWriter.encode(content, BarcodeFormat.CODE_128, 600, 300, null);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    // Set modules take the bar colour and all others opaque white, so the
                    // background is never transparent.
                    pixels[offset + x] = bitMatrix.get(x, y) ? barcodeColorInt : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (addCaption) {
                return addCaption(bitmap, content, captionColorInt);
            } else {
                return bitmap;
            }
        } catch (Exception e) {
            LogUtils.w(e.getMessage());
        }
        return null;
    }

    public static Bitmap createQrCode(String content) {
        return createQrCodeBitmap(content, null, Color.BLACK, Color.WHITE);
    }

    public static Bitmap createQrCode(String content, @ColorInt int qrCodeColorInt) {
        return createQrCodeBitmap(content, null, qrCodeColorInt, Color.WHITE);
    }

    /**
     * 创建二维码
     *
     * @param content 二维码内容
     * @return bitmap
     */
    public static Bitmap createQrCodeBitmap(String content, Bitmap centerBitmap, int qrCodeColor, int backgroundColorInt) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII text be encoded. Level H is the highest error correction, so the
        // code can still be read with part of it covered by a centre image. A margin of one module
        // keeps the quiet zone thin.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 600, 600, hints);
            // Pixels are filled over the fixed 600 by 600 area requested from the writer, with row
            // y starting at offset y * 600.
            int[] pixels = new int[600 * 600];
            for (int y = 0; y < 600; y++) {
                for (int x = 0; x < 600; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * 600 + x] = qrCodeColor;
                    } else {
                        pixels[y * 600 + x] = backgroundColorInt;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, 600, 0, 0, 600, 600);
            // 中间是否要插入图片
            if (centerBitmap != null) {
                // The overlay returns null if its own drawing fails, and this method then returns
                // that null.
                bitmap = overlayCenterImage(bitmap, centerBitmap);
            }
            return bitmap;
        } catch (Exception e) {
            LogUtils.w(e.getMessage());
        }
        return null;
    }
}
