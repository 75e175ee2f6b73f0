/*
 * Robolectric tests, with native graphics, of the scanning flows: camera scan behind its
 * permission, decoding a picked picture, copy and beautify on the result screen, the record list
 * with confirmed deletion, batch files and items, and the media picker. Each test opens activities
 * through TestBackend.open, clicks views, and checks the next started activity, dialogs, toasts
 * and rows stored with LitePal. Helpers grant permissions, write bitmaps as PNG files, and build
 * the intent the picker returns. MediaStoreProvider serves two fixed image rows for the picker to
 * list.
 */
package com.pribenia.codee.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.king.zxing.CameraScan;
import com.king.zxing.util.CodeUtils;
import com.pribenia.codee.maker.activity.BeautifyQrCodeActivity;
import com.pribenia.codee.maker.activity.MainActivity;
import com.pribenia.codee.maker.activity.PickerMediaActivity;
import com.pribenia.codee.maker.activity.RecordActivity;
import com.pribenia.codee.maker.activity.ScanBatchActivity;
import com.pribenia.codee.maker.activity.ScanCodeActivity;
import com.pribenia.codee.maker.activity.ScanCodeResultActivity;
import com.pribenia.codee.maker.entity.BatchItemModel;
import com.pribenia.codee.maker.entity.BatchModel;
import com.pribenia.codee.maker.entity.MediaModel;
import com.pribenia.codee.maker.entity.PickerMediaParameter;
import com.pribenia.codee.maker.entity.RecordModel;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

    @After
    public void tearDown() {
        // Closes any backend a test started; here only the batch export test starts one.
        TestBackend.closeAll();
    }

    private static void grant(String permission) {
        // The grant applies to activities opened afterwards, which is why tests open a second
        // screen after granting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    private static String started(Activity activity) {
        // Each call consumes the next started intent; null means nothing was started since the
        // last check.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static Intent scan(String type) {
        // The extra key is Type with a capital T.
        return new Intent().putExtra("Type", type);
    }

    private static String png(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the file decodes to the same pixels as the bitmap.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** What the picker hands back for these files. */
    private static Intent picked(String... paths) {
        ArrayList<MediaModel> media = new ArrayList<>();
        // The display name is the file name from the path, e.g. code.png.
        for (String path : paths) media.add(new MediaModel(path, new File(path).getName()));
        return new Intent().putExtra(PickerMediaParameter.PICKER_MEDIA, media);
    }

    @Test
    public void cameraScanAsksForPermissionThenScansAndKeepsTheResult() {
        ScanCodeActivity denied = TestBackend.open(ScanCodeActivity.class, scan("QrCode"));
        // Without CAMERA the permission tip is visible, and clicking it requests CAMERA.
        assertEquals(View.VISIBLE, denied.findViewById(R.id.tv_permission).getVisibility());
        denied.findViewById(R.id.tv_permission).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);

        grant(Manifest.permission.CAMERA);
        // A screen opened after the grant starts the camera; idling lets its posted start-up work
        // run before the private field is read.
        ScanCodeActivity activity = TestBackend.open(ScanCodeActivity.class, scan("QrCode"));
        ShadowLooper.idleMainLooper();
        // mCameraScan is private to the activity, so it is read by field name.
        CameraScan camera = ReflectionHelpers.getField(activity, "mCameraScan");
        activity.findViewById(R.id.qib_flashlight).performClick();
        assertTrue(camera.isTorchEnabled());

        // A result passed in directly skips the camera; the screen must open the result activity
        // and store a Scan record with the text.
        activity.onScanResultCallback(new Result("https://codee.example/a", null, null, BarcodeFormat.QR_CODE));
        assertEquals(ScanCodeResultActivity.class.getName(), started(activity));
        assertEquals("https://codee.example/a", LitePal.where("recordType=?", "Scan").find(RecordModel.class).get(0).getContent());
    }

    @Test
    public void aPictureIsDecodedOrRefused() throws Exception {
        ScanCodeActivity activity = TestBackend.open(ScanCodeActivity.class, scan("QrCode"));
        activity.findViewById(R.id.top_bar_right_text).performClick();
        // This picker intent is reused below to deliver both picked results.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickerMediaActivity.class.getName(), picker.getComponent().getClassName());

        // A transparent 200 by 200 picture holds no code, so a dialog with the not-recognised text
        // shows and nothing starts.
        String blank = png(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), "blank.png");
        shadowOf(activity).receiveResult(picker, PickerMediaParameter.RESULT_OK, picked(blank));
        TestBackend.waitFor(() -> shows(ShadowDialog.getLatestDialog(), "未识别到二维码"));
        assertNull(started(activity));

        // A 400-pixel QR code decodes, so the screen finishes itself after opening the result
        // activity.
        String code = png(CodeUtils.createQRCode("picture-code", 400), "code.png");
        shadowOf(activity).receiveResult(picker, PickerMediaParameter.RESULT_OK, picked(code));
        TestBackend.waitFor(() -> activity.isFinishing());
        assertEquals(ScanCodeResultActivity.class.getName(), started(activity));
    }

    @Test
    public void scanResultShowsCopiesAndBeautifies() {
        // Both extras are needed: the last assertion shows an empty intent finishes the screen at
        // once.
        Intent intent = new Intent().putExtra("Content", "copy me").putExtra("Type", "QrCode");
        ScanCodeResultActivity result = TestBackend.open(ScanCodeResultActivity.class, intent);
        assertEquals("copy me", ((TextView) result.findViewById(R.id.tv_code)).getText().toString());
        result.findViewById(R.id.qib_copy).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        result.findViewById(R.id.qib_copy).performClick();
        // After one second of looper time neither the first tip dialog nor the latest is showing,
        // so a double click leaves no dialog open.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(first.isShowing() || ShadowDialog.getLatestDialog().isShowing());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        result.findViewById(R.id.qib_beautify).performClick();
        assertEquals(BeautifyQrCodeActivity.class.getName(), started(result));

        assertTrue(TestBackend.open(ScanCodeResultActivity.class, new Intent()).isFinishing());
    }

    private static RecordModel record(String content, String type) {
        RecordModel record = new RecordModel();
        record.setContent(content);
        record.setType(type);
        record.setRecordType("Make");
        // Saved through LitePal with type Make, so RecordActivity finds it when it queries by
        // recordType.
        record.save();
        return record;
    }

    @Test
    public void recordsListAndDeleteAfterAConfirm() throws Exception {
        RecordActivity empty = TestBackend.open(RecordActivity.class, new Intent().putExtra("Type", "Make"));
        RecyclerView emptyList = empty.findViewById(R.id.recycler_scan_record);
        // With no Make records the list shows its empty text.
        assertTrue(shows(emptyList, "暂无生成记录"));

        record("first", "QrCode");
        record("1234567", "Code");
        RecordActivity activity = TestBackend.open(RecordActivity.class, new Intent().putExtra("Type", "Make"));
        RecyclerView list = activity.findViewById(R.id.recycler_scan_record);
        assertEquals(2, list.getAdapter().getItemCount());
        // Clicking the first row marks it before delete; the delete asks for confirmation, and
        // nothing is removed until the confirm action is clicked.
        list.getChildAt(0).performClick();
        activity.findViewById(R.id.qib_delete).performClick();
        QMUIDialog confirm = (QMUIDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, LitePal.where("recordType=?", "Make").find(RecordModel.class).size());
        clickAction(confirm, "确定");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, LitePal.where("recordType=?", "Make").find(RecordModel.class).size());
    }

    private static boolean shows(Dialog dialog, String text) {
        // A dialog counts only when it exists and is showing.
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT on TextViews matches text that contains the string, ignoring case,
        // so partial matches count too.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Clicks the dialog action with this text. */
    private static void clickAction(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // Because partial matches are found, only views whose text equals the label exactly
            // are clicked, and every such view is clicked; each found view must be a TextView.
            if (text.contentEquals(((TextView) view).getText())) view.performClick();
        }
        // Runs what the click posted, such as closing the dialog and refreshing the list.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void batchFilesAreCreatedWithNameChecks() {
        MainActivity main = TestBackend.open(MainActivity.class, null);
        ((QMUIViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.top_bar_right_image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.qtv_sure).performClick();
        // Sure with an empty name shows only the enter-a-name toast and stores nothing.
        assertEquals("请输入文件名！", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_content)).setText("batchA");
        dialog.findViewById(R.id.qtv_sure).performClick();
        assertEquals(1, LitePal.where("title=?", "batchA").find(BatchModel.class).size());
        // A new name creates one BatchModel and opens ScanBatchActivity.
        assertEquals(ScanBatchActivity.class.getName(), started(main));

        main.findViewById(R.id.top_bar_right_image).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.et_content)).setText("batchA");
        again.findViewById(R.id.qtv_sure).performClick();
        assertEquals("文件已存在！", ShadowToast.getTextOfLatestToast());
        // The same name again shows the exists toast, and still one row is stored.
        assertEquals(1, LitePal.where("title=?", "batchA").find(BatchModel.class).size());
    }

    @Test
    public void batchScanTakesManualInputOnceAndExportsForAVip() throws Exception {
        BatchModel batch = new BatchModel();
        batch.setTitle("shelf");
        batch.save();
        // The screen loads the batch by the Id extra, the id LitePal assigned on save.
        ScanBatchActivity activity = TestBackend.open(ScanBatchActivity.class, new Intent().putExtra("Id", batch.getId()));
        activity.findViewById(R.id.qib_edit).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_content)).setText("item-1");
        input.findViewById(R.id.qtv_sure).performClick();
        assertEquals("数量：1", ((TextView) activity.findViewById(R.id.tv_num)).getText().toString());
        activity.findViewById(R.id.qib_edit).performClick();
        Dialog duplicate = ShadowDialog.getLatestDialog();
        ((EditText) duplicate.findViewById(R.id.et_content)).setText("item-1");
        duplicate.findViewById(R.id.qtv_sure).performClick();
        // The same manual text twice is refused with a toast, so one item stays stored.
        assertEquals("数据已存在！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, LitePal.where("batchId=?", String.valueOf(batch.getId())).find(BatchItemModel.class).size());

        TestBackend.start();
        // Export needs the backend, a login whose second argument is true, and the storage
        // permission before the txt button writes.
        TestBackend.login("carol01", true);
        grant(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.qtv_txt).performClick();
        // The file is named after the batch title in the app's documents path, one item per line.
        File txt = new File(App.getInstance().getDocumentsPath(), "shelf.txt");
        // Written in the background, so the test waits until the file exists.
        TestBackend.waitFor(txt::isFile);
        assertEquals("item-1\n", new String(java.nio.file.Files.readAllBytes(txt.toPath())));
    }

    /** The media store, as the picker queries it. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns are the caller's projection, and each row gives path then name;
            // MatrixCursor.addRow throws unless the projection has exactly two columns. Selection
            // and sort are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/DCIM/a.png", "a.png"});
            cursor.addRow(new Object[]{"/sdcard/DCIM/b.png", "b.png"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes are not supported: insert returns null, delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickerListsTheMediaStoreKeepsItsLimitAndReturnsThePaths() throws Exception {
        PickerMediaActivity denied = TestBackend.open(PickerMediaActivity.class, new Intent());
        QMUIEmptyView empty = denied.findViewById(R.id.emptyView);
        // Without the storage permission the picker shows its empty view.
        assertTrue(empty.isShowing());

        // Registered under the authority media, the authority of the media store URIs, so the
        // picker's query reaches this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        grant(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        Intent intent = new Intent().putExtra(PickerMediaParameter.PICKER_MEDIA, new PickerMediaParameter().max(1));
        PickerMediaActivity activity = TestBackend.open(PickerMediaActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.recyclerPickerMedia);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);
        ShadowLooper.idleMainLooper();
        list.getChildAt(0).performClick();
        // Under max(1) the second click adds nothing, so the result holds a.png alone.
        list.getChildAt(1).performClick();
        activity.findViewById(R.id.top_bar_right_text).performClick();
        assertTrue(activity.isFinishing());
        ArrayList<MediaModel> chosen = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(PickerMediaParameter.PICKER_MEDIA);
        assertEquals(1, chosen.size());
        assertEquals("/sdcard/DCIM/a.png", chosen.get(0).getPath());

        // Parcelled, as in an intent, the parameter keeps its request code and media.
        Parcel parcel = Parcel.obtain();
        new PickerMediaParameter().requestCode(7).pickerData(chosen).writeToParcel(parcel, 0);
        // Rewinds before reading, since writing left the position at the end.
        parcel.setDataPosition(0);
        PickerMediaParameter parcelled = PickerMediaParameter.CREATOR.createFromParcel(parcel);
        assertEquals(7, parcelled.getRequestCode());
        // ArrayList equality compares elements with MediaModel.equals.
        assertEquals(chosen, parcelled.getPickerData());
    }
}
