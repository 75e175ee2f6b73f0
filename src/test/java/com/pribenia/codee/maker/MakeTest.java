/*
 * Robolectric tests of making barcodes and QR codes, one at a time or in batches, and of saving,
 * sharing and PDF export and the beautify screens. Native graphics mode makes bitmaps hold real
 * pixels. make opens a maker screen, types content and presses make. Results are checked by the
 * code view's visibility and by RecordModel rows of type Make read back through LitePal. Saving a
 * single code goes through saveFromSheet, where the login state from TestBackend.login decides
 * whether a PNG is written. Output is counted in App's image and documents folders.
 */
package com.pribenia.codee.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.pribenia.codee.maker.activity.BeautifyQrCodeActivity;
import com.pribenia.codee.maker.activity.MakeCodeActivity;
import com.pribenia.codee.maker.activity.MakeCodesActivity;
import com.pribenia.codee.maker.activity.MakeCodesResultActivity;
import com.pribenia.codee.maker.activity.MakeQrCodeActivity;
import com.pribenia.codee.maker.entity.RecordModel;
import com.pribenia.codee.maker.loginAndVip.ui.RegisterActivity;
import com.pribenia.codee.maker.loginAndVip.ui.VipActivity;
import com.pribenia.codee.maker.util.CodeBitmapUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeTest {

    @After
    public void tearDown() {
        TestBackend.closeAll();
    }

    /**
     * Reads back the stored rows whose recordType equals Make.
     */
    private static List<RecordModel> madeRecords() {
        return LitePal.where("recordType=?", "Make").find(RecordModel.class);
    }

    /**
     * A null intent carries no extras such as Type. The method returns right after the make click
     * without waiting, so callers idle or wait for the code view.
     */
    private static <T extends Activity> T make(Class<T> type, String content) throws Exception {
        T activity = TestBackend.open(type, null);
        ((EditText) activity.findViewById(R.id.et_content)).setText(content);
        activity.findViewById(R.id.qib_make).performClick();
        return activity;
    }

    @Test
    public void makeBarcodeDrawsItAndKeepsARecord() throws Exception {
        MakeCodeActivity empty = make(MakeCodeActivity.class, "");
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, empty.findViewById(R.id.iv_code).getVisibility());
        assertTrue(madeRecords().isEmpty());

        MakeCodeActivity activity = make(MakeCodeActivity.class, "CODEE2026");
        View code = activity.findViewById(R.id.iv_code);
        TestBackend.waitFor(() -> code.getVisibility() == View.VISIBLE);
        // The empty attempt above wrote no row, so get(0) is the row for CODEE2026.
        assertEquals("CODEE2026", madeRecords().get(0).getContent());
        assertEquals("Code", madeRecords().get(0).getType());

        // A colour picker left open while the screen is recreated (turned) still closes on its button.
        ActivityController<MakeCodeActivity> turned = Robolectric.buildActivity(MakeCodeActivity.class).setup();
        ((RecyclerView) turned.get().findViewById(R.id.recycler_foreground)).getChildAt(0).performClick();
        // Idling lets the picker fragment's show commit before recreate, so it is in the saved
        // state that the new activity restores under the tag foreground.
        ShadowLooper.idleMainLooper();
        turned.recreate();
        androidx.fragment.app.DialogFragment picker = (androidx.fragment.app.DialogFragment)
                turned.get().getSupportFragmentManager().findFragmentByTag("foreground");
        // The restored picker's ibSure must dismiss it, so the tag no longer finds a fragment.
        picker.getView().findViewById(R.id.ibSure).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(turned.get().getSupportFragmentManager().findFragmentByTag("foreground"));
        // This controller was built outside TestBackend.open, so it is driven to destroyed here.
        turned.pause().stop().destroy();
    }

    @Test
    public void makeQrCodeKeepsARecordAndRefusesEmptyContent() throws Exception {
        MakeQrCodeActivity empty = make(MakeQrCodeActivity.class, "");
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, empty.findViewById(R.id.iv_code).getVisibility());

        // As with barcodes, the empty attempt writes no row, so get(0) is the QR record.
        MakeQrCodeActivity activity = make(MakeQrCodeActivity.class, "https://codee.example/qr");
        View code = activity.findViewById(R.id.iv_code);
        TestBackend.waitFor(() -> code.getVisibility() == View.VISIBLE);
        assertEquals("QrCode", madeRecords().get(0).getType());
    }

    /** Save from the action sheet: the VIP gate, then the storage permission, then the PNG. */
    private static void saveFromSheet(Activity activity) {
        activity.findViewById(R.id.top_action).performClick();
        // The latest dialog is the action sheet that top_action has just shown.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.qtv_save).performClick();
    }

    @Test
    public void savingAMadeCodeIsBehindTheVipGate() throws Exception {
        TestBackend.start();
        MakeCodeActivity activity = make(MakeCodeActivity.class, "GATE01");
        View code = activity.findViewById(R.id.iv_code);
        TestBackend.waitFor(() -> code.getVisibility() == View.VISIBLE);

        saveFromSheet(activity);
        // With nobody logged in, saving must send the user to RegisterActivity instead.
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TestBackend.login("bob0001", false);
        saveFromSheet(activity);
        // Logged in with the flag false, the gate sends the user to VipActivity.
        assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TestBackend.login("bob0001", true);
        // With the flag true and MANAGE_EXTERNAL_STORAGE granted on the shadow application, the
        // save must write one file ending in .png. The wait counts on the image folder holding
        // nothing else.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        saveFromSheet(activity);
        File folder = new File(App.getInstance().getImgPath());
        TestBackend.waitFor(() -> folder.list().length == 1);
        assertTrue(folder.listFiles()[0].getName().endsWith(".png"));
    }

    @Test
    public void batchMakeKeepsTheNonEmptyLinesAndListsTheirCodes() throws Exception {
        Intent intent = new Intent().putExtra("Type", "QrCode");
        MakeCodesActivity batch = TestBackend.open(MakeCodesActivity.class, intent);
        ((EditText) batch.findViewById(R.id.et_content)).setText("first\n\nsecond\n");
        // "first\n\nsecond\n" holds first, an empty line and second; only the 2 non-empty lines
        // may become records and rows in the result list.
        batch.findViewById(R.id.qib_next).performClick();
        assertEquals(2, madeRecords().size());
        Intent result = shadowOf(batch).getNextStartedActivity();
        assertEquals(MakeCodesResultActivity.class.getName(), result.getComponent().getClassName());
        // The intent MakeCodesActivity started is reopened through TestBackend.open, so its extras
        // feed the result screen.
        MakeCodesResultActivity list = TestBackend.open(MakeCodesResultActivity.class, result);
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.recycler_codes)).getAdapter().getItemCount());
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void batchResultsSaveShareAndExportPdfForAVip() throws Exception {
        TestBackend.start();
        TestBackend.login("dana001", true);
        // A VIP login and the storage permission let save, share and PDF export run past the gates
        // seen in the save test; the 8 codes are distinct.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        java.util.ArrayList<String> codes = new java.util.ArrayList<>(java.util.Arrays.asList(
                "ROW1A", "ROW2B", "ROW3C", "ROW4D", "ROW5E", "ROW6F", "ROW7G", "ROW8H"));
        Intent intent = new Intent().putStringArrayListExtra("Content", codes).putExtra("Type", "Code");
        MakeCodesResultActivity activity = TestBackend.open(MakeCodesResultActivity.class, intent);

        // A colour picked for the list: every saved picture, on screen or not, is its own code in that colour.
        activity.findViewById(R.id.top_bar_right_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.qtv_foreground).performClick();
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.DialogFragment picker = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("foreground");
        ((com.pribenia.codee.maker.view.ColorPickerDialog) picker).setColor(Color.RED);
        // The picker was cast to ColorPickerDialog above to set red directly, and ibSure confirms
        // that colour.
        picker.getView().findViewById(R.id.ibSure).performClick();
        activity.findViewById(R.id.top_bar_right_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.qtv_save).performClick();
        File images = new File(App.getInstance().getImgPath());
        // Each of the 8 PNGs must hold a red pixel and decode to a code. Since the 8 codes are
        // distinct and decoded is a set, equality means every code appears once across the 8
        // files.
        TestBackend.waitFor(() -> images.list().length == 8);
        java.util.Set<String> decoded = new java.util.HashSet<>();
        for (File png : images.listFiles()) {
            Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(png.getPath());
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            assertTrue(java.util.Arrays.stream(pixels).anyMatch(pixel -> pixel == Color.RED));
            decoded.add(com.king.zxing.util.CodeUtils.parseCode(bitmap));
        }
        assertEquals(new java.util.HashSet<>(codes), decoded);

        activity.findViewById(R.id.top_bar_right_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.qtv_share).performClick();
        TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Sharing wraps its intent in a chooser; the inner EXTRA_INTENT must carry 8 entries in
        // EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(8, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        activity.findViewById(R.id.top_bar_right_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.qtv_pdf).performClick();
        File documents = new File(App.getInstance().getDocumentsPath());
        // The success tip marks the export as done, and the PDF is taken as the first file in the
        // documents folder.
        TestBackend.waitFor(() -> TestBackend.tip("保存成功"));
        File pdf = documents.listFiles()[0];
        assertTrue(pdf.getName().endsWith(".pdf"));
        // ISO-8859-1 maps each byte to one char, so the %PDF header and the page tree's /Count 8,
        // one page per code, are read straight from the raw bytes.
        String text = new String(java.nio.file.Files.readAllBytes(pdf.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF") && text.contains("/Count 8"));
    }

    @Test
    public void beautifyOpensOnTheScannedContent() throws Exception {
        // Both beautify screens take their text from the Content extra and are waited on until
        // their code image has a drawable.
        Intent intent = new Intent().putExtra("Content", "https://codee.example/scanned");
        android.widget.ImageView qr = TestBackend.open(BeautifyQrCodeActivity.class, intent).findViewById(R.id.iv_code);
        TestBackend.waitFor(() -> qr.getDrawable() != null);
        Intent barcode = new Intent().putExtra("Content", "BAR123");
        android.widget.ImageView bar = TestBackend.open(com.pribenia.codee.maker.activity.BeautifyCodeActivity.class, barcode).findViewById(R.id.iv_code);
        TestBackend.waitFor(() -> bar.getDrawable() != null);
    }

    @Test
    public void qrCodesTakeTheirColours() {
        // The bitmap is read as 600 by 600 pixels, and both given colours must appear somewhere in
        // it.
        Bitmap bitmap = CodeBitmapUtil.createQrCodeBitmap("colour", null, Color.RED, Color.YELLOW);
        int[] pixels = new int[600 * 600];
        bitmap.getPixels(pixels, 0, 600, 0, 0, 600, 600);
        boolean red = false, yellow = false;
        for (int pixel : pixels) {
            red |= pixel == Color.RED;
            yellow |= pixel == Color.YELLOW;
        }
        assertTrue(red && yellow);
    }
}
