/*
 * Robolectric tests of rules in the code list adapters and bitmap helpers, with native graphics so
 * bitmaps hold real pixels. They cover which colour positions can be selected, that a reused row
 * still shows the code it is bound to, when a QR code's caption is visible, and how caption and
 * logo change drawn bitmaps. The bind helpers build and bind a single view holder without a
 * visible list. Drawn codes are read back with CodeUtils.parseCode, so checks are on what an image
 * encodes.
 */
package com.pribenia.codee.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.king.zxing.util.CodeUtils;
import com.pribenia.codee.maker.adapter.CodesAdapter;
import com.pribenia.codee.maker.adapter.ColorAdapter;
import com.pribenia.codee.maker.adapter.RecordAdapter;
import com.pribenia.codee.maker.entity.RecordModel;
import com.pribenia.codee.maker.util.CodeBitmapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    @Test
    public void selectPositionIgnoresTheSelectedAndOutOfRangePositions() {
        ColorAdapter adapter = new ColorAdapter();
        // Per the test name, position 1 is already selected and getItemCount is one past the end,
        // so both return false; the last valid position changes the selection and returns true.
        assertFalse(adapter.selectPosition(1));
        assertFalse(adapter.selectPosition(adapter.getItemCount()));
        assertTrue(adapter.selectPosition(adapter.getItemCount() - 1));
    }

    private static BaseViewHolder bind(BaseQuickAdapter<?, BaseViewHolder> adapter) {
        return bind(adapter, 0);
    }

    private static BaseViewHolder bind(BaseQuickAdapter<?, BaseViewHolder> adapter, int position) {
        // A RecyclerView with a layout manager is enough for createViewHolder to inflate the row;
        // it is never attached to a window.
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // The view type comes from the same position, so the matching layout is inflated.
        BaseViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    /** Binds a row to a new code, reuses it at once for the drawn first code, and reads what it shows. */
    private static <T> String reuseRow(BaseQuickAdapter<T, BaseViewHolder> adapter, T second) throws Exception {
        // The first bind draws position 0 and waits for its image, so one draw has finished before
        // the reuse.
        ImageView drawn = bind(adapter).getView(R.id.imageView);
        TestBackend.waitFor(() -> drawn.getDrawable() != null);
        // The new item is position 1. The holder is bound to it, which starts drawing that code,
        // and then rebound at once to position 0.
        adapter.addData(second);
        BaseViewHolder row = bind(adapter, 1);
        adapter.onBindViewHolder(row, 0);
        // The pause and idle let any drawing still running for position 1 finish and post its
        // result; if that late result replaced the image, the row would decode to the second code.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        return CodeUtils.parseCode(((BitmapDrawable) row.<ImageView>getView(R.id.imageView).getDrawable()).getBitmap());
    }

    private static RecordModel record(String content) {
        RecordModel record = new RecordModel();
        record.setContent(content);
        record.setType("QrCode");
        return record;
    }

    @Test
    public void aReusedRowKeepsTheCodeItIsBoundTo() throws Exception {
        // ROW-B is position 0 and ROW-A is the added item, so the reused row must end showing
        // ROW-B; the record adapter is checked the same way.
        assertEquals("ROW-B", reuseRow(new CodesAdapter(new ArrayList<>(Arrays.asList("ROW-B")), "QrCode"), "ROW-A"));
        assertEquals("REC-B", reuseRow(new RecordAdapter(new ArrayList<>(Arrays.asList(record("REC-B")))), record("REC-A")));
    }

    @Test
    public void codesShowTheirTextOnlyForQrCodesAndWhenSwitchedOn() {
        CodesAdapter qr = new CodesAdapter(Arrays.asList("hello"), "QrCode");
        qr.setTextColor(Color.BLUE);
        BaseViewHolder holder = bind(qr);
        android.widget.TextView text = holder.getView(R.id.tv);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(Color.BLUE, text.getCurrentTextColor());
        qr.setShowText(false);
        // A fresh bind picks up the flag; the earlier holder is not checked again.
        assertEquals(View.GONE, bind(qr).getView(R.id.tv).getVisibility());

        CodesAdapter bar = new CodesAdapter(Arrays.asList("12345"), "Code");
        // Type Code hides the caption even with the flag left at its default.
        assertEquals(View.GONE, bind(bar).getView(R.id.tv).getVisibility());
    }

    @Test
    public void barcodesTakeACaptionAndQrCodesACentreLogo() {
        // Empty content gives null, not a bitmap, so callers must handle null.
        assertNull(CodeBitmapUtil.createBarcodeBitmap("", Color.BLACK, true, Color.BLACK));
        // The caption flag adds 50 pixels to the height: 300 without it, 350 with it, for the same
        // content.
        assertEquals(300, CodeBitmapUtil.createBarcodeBitmap("CAP1", Color.BLACK, false, Color.RED).getHeight());
        assertEquals(350, CodeBitmapUtil.createBarcodeBitmap("CAP1", Color.BLACK, true, Color.RED).getHeight());

        Bitmap logo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.GREEN);
        Bitmap qr = CodeBitmapUtil.createQrCodeBitmap("logo", logo, Color.BLACK, Color.WHITE);
        // Pixel 300,300 lies in the logo area, so it reads green only when a logo is passed; with
        // null it is not green.
        assertEquals(Color.GREEN, qr.getPixel(300, 300));
        assertFalse(CodeBitmapUtil.createQrCodeBitmap("logo", null, Color.BLACK, Color.WHITE).getPixel(300, 300) == Color.GREEN);
    }
}
