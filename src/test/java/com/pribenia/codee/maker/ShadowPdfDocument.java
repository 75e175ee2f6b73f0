/*
 * Robolectric shadow for PdfDocument. startPage gives each page a white bitmap and a real Page
 * whose canvas draws into it, and nativeWriteTo later emits every stored page in start order. The
 * PDF bytes are built by hand: catalog, page tree, then three objects per page, followed by the
 * cross-reference table whose byte offsets the object helper records as it writes.
 */
package com.pribenia.codee.maker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the device's native PDF writer, which Robolectric lacks: each page is drawn on a
 * bitmap, and writeTo writes those bitmaps as the pages of a plain PDF. PdfDocument's own Java
 * code (page order, finishing, closing) runs unchanged.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * The shadowed document, needed to set its current page.
     */
    @RealObject private PdfDocument document;
    /**
     * One bitmap per started page, in start order, which becomes the page order in the file.
     */
    private final List<Bitmap> pages = new ArrayList<>();

    @Implementation
    protected long nativeCreateDocument() {
        // Non-zero, since PdfDocument treats a zero handle as a closed document.
        return 1;
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        // Pixel size equals the PageInfo size, so a 595 by 842 page gives a 595 by 842 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        pages.add(bitmap);
        // Page's constructor is not public, so it is called by reflection with a canvas on the
        // page bitmap.
        PdfDocument.Page page = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(bitmap)),
                ClassParameter.from(PdfDocument.PageInfo.class, info));
        // finishPage compares its page with mCurrentPage, so it is set as the real startPage
        // would.
        ReflectionHelpers.setField(document, "mCurrentPage", page);
        return page;
    }

    @Implementation
    protected void nativeWriteTo(long nativeDocument, OutputStream out, byte[] chunk) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        // Catalog is object 1 and the page tree 2; page i takes 3 + 3i (page), the next for
        // contents and the next for its image, so page 1 refers to 6, 7 and 8.
        for (int i = 0; i < pages.size(); i++) kids.append(3 + 3 * i).append(" 0 R ");
        pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
        // object numbers each entry by how many offsets exist, so objects must be written in
        // exactly this order to match the references.
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>", null);
        for (int i = 0; i < pages.size(); i++) {
            Bitmap page = pages.get(i);
            int w = page.getWidth(), h = page.getHeight(), n = 3 + 3 * i;
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im0 "
                    + (n + 2) + " 0 R >> >> /Contents " + (n + 1) + " 0 R >>", null);
            // The cm matrix scales the unit image square to w by h, filling the page.
            byte[] draw = ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.US_ASCII);
            object(pdf, offsets, "<< /Length " + draw.length + " >>", draw);
            int[] pixels = new int[w * h];
            page.getPixels(pixels, 0, w, 0, 0, w, h);
            ByteArrayOutputStream rgb = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(rgb)) {
                for (int pixel : pixels) {
                    // write keeps only the low 8 bits, so the shifts pick red, green and blue and
                    // alpha is dropped.
                    deflater.write(pixel >> 16);
                    deflater.write(pixel >> 8);
                    deflater.write(pixel);
                }
            }
            object(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + rgb.size() + " >>", rgb.toByteArray());
        }
        int xref = pdf.size();
        // Entry 0 is the free head of the list, hence size plus one; each entry line is exactly 20
        // bytes.
        StringBuilder tail = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) tail.append(String.format("%010d 00000 n \n", offset));
        // startxref is the byte offset of the xref keyword, taken before the tail is written.
        tail.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        pdf.write(tail.toString().getBytes(StandardCharsets.US_ASCII));
        // The file is built in memory and copied out once; the chunk buffer is not used.
        pdf.writeTo(out);
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] stream) throws IOException {
        // The offset is taken before any byte of the object, and its number is its 1-based
        // position in offsets.
        offsets.add(pdf.size());
        StringBuilder text = new StringBuilder().append(offsets.size()).append(" 0 obj\n").append(dictionary).append('\n');
        pdf.write(text.toString().getBytes(StandardCharsets.US_ASCII));
        if (stream != null) {
            pdf.write("stream\n".getBytes(StandardCharsets.US_ASCII));
            pdf.write(stream);
            pdf.write("\nendstream\n".getBytes(StandardCharsets.US_ASCII));
        }
        pdf.write("endobj\n".getBytes(StandardCharsets.US_ASCII));
    }
}
