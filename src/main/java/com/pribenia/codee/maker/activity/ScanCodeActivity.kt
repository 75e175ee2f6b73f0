package com.pribenia.codee.maker.activity

import android.Manifest
import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.camera.view.PreviewView
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import com.doris.media.picker.utils.permission.PermissionRequester
import com.king.zxing.i_2
import com.king.zxing.j
import com.king.zxing.k
import com.king.zxing.l
import com.king.zxing.o.d_2
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.ad.AdActivity
import com.pribenia.codee.maker.entity.RecordModel
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import permissions.checker.core.PermissionChecker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class ScanCodeActivity : AdActivity(), i_2.a {

    override fun getLayoutId() = if (scanType == "Code") 2131427370 else 2131427372

    private var scanType = "Code"

    override fun initBeforeContentView() {
        scanType = intent.getStringExtra("Type") ?: scanType
    }

    override fun handleSystemPermissionReturn() {
        super.handleSystemPermissionReturn()
        if (PermissionChecker.isGranted(context, Manifest.permission.CAMERA)) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_flashlight).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_permission).visibility = View.GONE
            startScanning()
        }
    }

    override fun d(result: com.google.zxing.k?): Boolean {
        result?.let {
            saveAndReturnResult(it.f())
        }
        return false
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).o(if (scanType == "Code") "条形码" else "二维码")
        findViewById<QMUITopBarLayout>(R.id.topBar).j().setOnClickListener {
            finish()
        }
        val launcher: ActivityResultLauncher<MediaPickerParameter> = registerForActivityResult(MediaPickerContract()) { result ->
            if (result.isPicker()) {
                scanPicture(result.getFirstPath())
            }
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).n("相册", 2131231704).setOnClickListener {
            launcher.launch(MediaPickerParameter())
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_flashlight).setOnClickListener {
            mCameraScan?.let {
                it.enableTorch(!it.b())
            } ?: findViewById<QMUITopBarLayout>(R.id.topBar).showInfoDelayed("请先授权")
        }
        if (PermissionChecker.isGranted(context, Manifest.permission.CAMERA)) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_flashlight).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_permission).visibility = View.GONE
            startScanning()
        } else {
            findViewById<QMUIAlphaImageButton>(R.id.qib_flashlight).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_permission).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_permission).setOnClickListener {
            PermissionRequester.request(this@ScanCodeActivity, "需要相机权限，用于扫描条形码/二维码", object : PermissionRequester.Callback {
                override fun onGranted() {
                    findViewById<QMUIAlphaImageButton>(R.id.qib_flashlight).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_permission).visibility = View.GONE
                    startScanning()
                }

                override fun onDenied() {

                }
            }, Manifest.permission.CAMERA)
        }
    }

    /*
        C O D E
        S C A N
     */

    private var mCameraScan: i_2? = null

    override fun onDestroy() {
        mCameraScan?.release()
        super.onDestroy()
    }

    private fun startScanning() {
        mCameraScan = l(this, findViewById<PreviewView>(R.id.previewView))
        mCameraScan!!.g(this)
        val hints = j()
        if (scanType == "Code") {
            hints.l(k.b)
        } else {
            hints.l(k.c)
        }
        mCameraScan!!.f(true)
        mCameraScan!!.e(d_2(hints))
        mCameraScan!!.a()
    }

    private fun saveAndReturnResult(content: String) {
        val record = RecordModel().apply {
            type = scanType
            this.content = content
            val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA)
            time = sdf.format(Calendar.getInstance().time)
        }
        record.save()
        ScanCodeResultActivity.start(this, content, scanType)
        finish()
    }

    private fun scanPicture(path: String) {
        showBlockingLoading("")
        doAsync {
            val code: String? = com.king.zxing.r.a.m(BitmapFactory.decodeFile(path))
            uiThread {
                hideLoading()
                if (code.isNullOrEmpty()) {
                    findViewById<QMUITopBarLayout>(R.id.topBar).showTip("未识别到${if (scanType == "Code") "条形码" else "二维码"}")
                } else {
                    saveAndReturnResult(code)
                }
            }
        }
    }

    companion object ScanCodeLauncher {

        fun start(context: Context?, type: String) {
            context ?: return
            context.startActivity<ScanCodeActivity>("Type" to type)
        }
    }
}
