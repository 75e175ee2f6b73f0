/*
 * Shows a scanned code's text, redraws it as a barcode or QR image, and offers copy and beautify
 * actions. init reads the Content and Type extras and closes the screen at once if the content is
 * missing or empty. Otherwise it stores the content in mResult, which every later step
 * dereferences with !!. The image is built on a background thread and set on the UI thread. If
 * building fails, an error is shown and the beautify button is disabled, so the editor cannot be
 * opened for that content.
 */
package com.pribenia.codee.maker.activity

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.pribenia.codee.maker.App
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.ad.AdActivity
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class ScanCodeResultActivity : AdActivity() {

    override fun getLayoutId(): Int = R.layout.activity_scan_code_result

    private var mResult: String? = null
    /**
     * Unlike the scanner screen, only "QrCode" selects QR handling here; every other value,
     * including "Code", is treated as a barcode.
     */
    private var scanType = "Code"

    private fun showCodeImage() {
        doAsync {
            try {
                // The barcode is drawn at 600 by 300 pixels; content the encoder rejects throws
                // and is handled by the catch below.
                val bitmap = com.king.zxing.util.CodeUtils.createBarCode(mResult!!, 600, 300)
                uiThread {
                    findViewById<ImageView>(R.id.iv_code).setImageBitmap(bitmap)
                }
            } catch (e : Exception) {
                uiThread {
                    showInfoDelayed(findViewById(R.id.topBar), "条形码错误")
                    findViewById<QMUIAlphaImageButton>(R.id.qib_beautify).isEnabled = false
                }
            }
        }
    }

    private fun showQrCodeImage() {
        // The icon is swapped on the calling thread before the background render starts.
        findViewById<QMUIAlphaImageButton>(R.id.qib_beautify).setImageResource(R.mipmap.beautify_qrcode)
        doAsync {
            try {
                // QR images are square, 600 pixels on each side.
                val bitmap = com.king.zxing.util.CodeUtils.createQRCode(mResult!!, 600)
                uiThread {
                    findViewById<ImageView>(R.id.iv_code).setImageBitmap(bitmap)
                }
            } catch (e: Exception) {
                uiThread {
                    showInfoDelayed(findViewById(R.id.topBar), "二维码错误")
                    findViewById<QMUIAlphaImageButton>(R.id.qib_beautify).isEnabled = false
                }
            }
        }
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("扫描详情")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        val content = intent.getStringExtra("Content")
        // Returning right after finish() stops the listeners and renders below from running with a
        // null mResult.
        if (content.isNullOrEmpty()) {
            finish()
            return
        }
        mResult = content
        scanType = intent.getStringExtra("Type") ?: scanType
        findViewById<TextView>(R.id.tv_code).text = mResult
        if (scanType == "QrCode") {
            showQrCodeImage()
        } else {
            showCodeImage()
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_copy).setOnClickListener {
            // mResult is non-null here, because init returns early otherwise.
            App.getInstance().copyToClipboard(mResult!!)
            showSuccessDelayed(findViewById(R.id.topBar), "复制成功")
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_beautify).setOnClickListener {
            // Beautify opens the editor that matches the type used for rendering.
            if (scanType == "QrCode") {
                BeautifyQrCodeActivity.start(this, mResult!!)
            } else {
                BeautifyCodeActivity.start(this, mResult!!)
            }
        }
    }

    companion object ScanCodeResultLauncher {

        fun start(context: Context?, result: String, type: String) {
            // A null context launches nothing.
            context ?: return
            context.startActivity<ScanCodeResultActivity>("Content" to result, "Type" to type)
        }
    }
}
