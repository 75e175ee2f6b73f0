/*
 * Runs a camera scanner for either barcodes or QR codes, chosen by the Type extra, and can also
 * decode a code from an image picked from the gallery. Camera scanning starts only once camera
 * permission is held: at init, after a grant from the permission prompt, or when
 * handleSystemPermissionReturn re-checks it. Until then the flashlight button is hidden and a
 * permission hint is shown. The live camera callback and the picture decoder both end in
 * saveAndReturnResult, which stores a record, opens the result screen and closes this one, while
 * the scanner kept in mCameraScan is released in onDestroy.
 */
package com.pribenia.codee.maker.activity

import android.Manifest
import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.camera.view.PreviewView
import com.pribenia.codee.maker.entity.PickerMediaParameter
import com.pribenia.codee.maker.view.PickerMediaContract
import com.doris.media.picker.utils.permission.PermissionUtils
import com.king.zxing.CameraScan
import com.king.zxing.DecodeConfig
import com.king.zxing.DecodeFormatManager
import com.king.zxing.DefaultCameraScan
import com.king.zxing.analyze.MultiFormatAnalyzer
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.ad.AdActivity
import com.pribenia.codee.maker.entity.RecordModel
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class ScanCodeActivity : AdActivity(), CameraScan.OnScanResultCallback {

    /**
     * The layout depends on scanType, so this must run after initBeforeContentView has read the
     * Type extra; any earlier call always returns the barcode layout.
     */
    override fun getLayoutId() = if (scanType == "Code") R.layout.activity_scan_code else R.layout.activity_scan_qr_code

    /**
     * Only "Code" selects barcode mode here; any other value, such as "QrCode", gives the QR
     * layout, title and decode hints.
     */
    private var scanType = "Code"

    override fun initBeforeContentView() {
        // A missing extra keeps the "Code" default.
        scanType = intent.getStringExtra("Type") ?: scanType
    }

    override fun handleSystemPermissionReturn() {
        super.handleSystemPermissionReturn()
        // Re-checks the permission and, if it is now held, applies the same UI state and scanner
        // start as a grant at init.
        if (PermissionUtils.isGranted(context, Manifest.permission.CAMERA)) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_flashlight).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_permission).visibility = View.GONE
            startScanning()
        }
    }

    override fun onScanResultCallback(result: com.google.zxing.Result?): Boolean {
        // A null result is ignored; otherwise only the decoded text is passed on, and that call
        // closes the screen.
        result?.let {
            saveAndReturnResult(it.text)
        }
        return false
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle(if (scanType == "Code") "条形码" else "二维码")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // registerForActivityResult has to be called before the activity reaches STARTED, so init
        // must run during creation; when isPicker() is false, nothing happens.
        val launcher: ActivityResultLauncher<PickerMediaParameter> = registerForActivityResult(PickerMediaContract()) { result ->
            if (result.isPicker()) {
                scanPicture(result.getFirstPath())
            }
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightTextButton("相册", R.id.top_bar_right_text).setOnClickListener {
            launcher.launch(PickerMediaParameter())
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_flashlight).setOnClickListener {
            // mCameraScan stays null until startScanning has run, which happens only with camera
            // permission, so a tap before that shows a prompt instead of toggling the torch.
            mCameraScan?.let {
                it.enableTorch(!it.isTorchEnabled)
            } ?: showInfoDelayed(findViewById(R.id.topBar), "请先授权")
        }
        if (PermissionUtils.isGranted(context, Manifest.permission.CAMERA)) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_flashlight).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_permission).visibility = View.GONE
            startScanning()
        } else {
            // INVISIBLE, rather than GONE, keeps the flashlight button's space in the layout while
            // it cannot be used.
            findViewById<QMUIAlphaImageButton>(R.id.qib_flashlight).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_permission).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_permission).setOnClickListener {
            PermissionUtils.requestPermissions(this@ScanCodeActivity, "需要相机权限，用于扫描条形码/二维码", object : PermissionUtils.PermissionListener {
                override fun onGranted() {
                    findViewById<QMUIAlphaImageButton>(R.id.qib_flashlight).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_permission).visibility = View.GONE
                    startScanning()
                }

                // A denial leaves the hint visible, so the user can tap it and ask again.
                override fun onDenied() {

                }
            }, Manifest.permission.CAMERA)
        }
    }

    /*
        C O D E
        S C A N
     */

    private var mCameraScan: CameraScan? = null

    override fun onDestroy() {
        // Nothing is released if scanning never started; the camera is freed before the base class
        // tears down.
        mCameraScan?.release()
        super.onDestroy()
    }

    private fun startScanning() {
        // Each call builds a new scanner on the preview view and stores it in mCameraScan,
        // replacing any earlier one.
        mCameraScan = DefaultCameraScan(this, findViewById<PreviewView>(R.id.previewView))
        mCameraScan!!.setOnScanResultCallback(this)
        val decodeConfig = DecodeConfig()
        // Barcode mode uses the library's default hint set and QR mode uses its QR-code hint set,
        // matching the layout chosen in getLayoutId.
        if (scanType == "Code") {
            decodeConfig.setHints(DecodeFormatManager.DEFAULT_HINTS)
        } else {
            decodeConfig.setHints(DecodeFormatManager.QR_CODE_HINTS)
        }
        mCameraScan!!.setNeedAutoZoom(true)
        mCameraScan!!.setAnalyzer(MultiFormatAnalyzer(decodeConfig))
        mCameraScan!!.startCamera()
    }

    private fun saveAndReturnResult(content: String) {
        val record = RecordModel().apply {
            type = scanType
            this.content = content
            // The timestamp uses Locale.CHINA with the pattern year/month/day, then
            // hour:minute:second, all taken from the current calendar time.
            val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA)
            time = sdf.format(Calendar.getInstance().time)
        }
        // The record is saved before navigating, and finish() removes the scanner from the back
        // stack, so pressing Back on the result screen skips past it.
        record.save()
        ScanCodeResultActivity.start(this, content, scanType)
        finish()
    }

    private fun scanPicture(path: String) {
        // The blocking overlay is shown on the main thread and dismissed inside uiThread in both
        // outcomes.
        showBlockingLoading("")
        doAsync {
            // Decoding runs off the main thread; BitmapFactory.decodeFile returns null when the
            // file at the path cannot be decoded as an image.
            val code: String? = com.king.zxing.util.CodeUtils.parseCode(BitmapFactory.decodeFile(path))
            uiThread {
                dismissLoading()
                // Null and empty text both count as no code found, and the message names the code
                // kind for the current mode.
                if (code.isNullOrEmpty()) {
                    showInfoDelayed(findViewById(R.id.topBar), "未识别到${if (scanType == "Code") "条形码" else "二维码"}")
                } else {
                    saveAndReturnResult(code)
                }
            }
        }
    }

    companion object ScanCodeLauncher {

        fun start(context: Context?, type: String) {
            // A null context launches nothing.
            context ?: return
            context.startActivity<ScanCodeActivity>("Type" to type)
        }
    }
}
