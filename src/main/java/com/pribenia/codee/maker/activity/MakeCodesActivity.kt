/*
 * Generates barcodes or QR codes in bulk from multi-line input, one code per non-empty line. The
 * mode comes from the "Type" extra and defaults to "Code". In that mode, input is limited to ASCII
 * letters, digits and newlines. Pressing next splits the text, saves a history record for each
 * line, then opens MakeCodesResultActivity with the list and type and closes this screen.
 */
package com.pribenia.codee.maker.activity

import android.content.Context
import android.text.method.DigitsKeyListener
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.ad.AdActivity
import com.pribenia.codee.maker.entity.RecordModel
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_make_codes.*
import org.jetbrains.anko.startActivity

class MakeCodesActivity : AdActivity() {
    private var type: String = "Code"
    private val codes = ArrayList<String>()
    /**
     * One formatter shared by every record saved in a batch.
     */
    private val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA)

    companion object Launcher {
        fun start(context: Context?, type: String) {
            context?.startActivity<MakeCodesActivity>("Type" to type)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_make_codes
    }

    override fun init() {
        // A missing extra keeps the default "Code".
        type = intent.getStringExtra("Type") ?: type
        if (type == "Code") {
            topBar.setTitle("批量生成条形码")
            et_content.keyListener =
                    DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ\n")
        } else {
            topBar.setTitle("批量生成二维码")
        }
        topBar.addLeftBackImageButton().setOnClickListener { view ->
            finish()
        }
        qib_next.setOnClickListener { view ->
            var content = et_content.text.toString()
            if (content.isEmpty()) {
                showInfoDelayed(topBar, "请输入文本内容")
                return@setOnClickListener
            }
            QMUIKeyboardHelper.hideKeyboard(et_content)
            codes.clear()
            // "a\n\nb\n" splits into ["a", "", "b", ""], and the blank entries are dropped,
            // leaving codes = [a, b].
            var list = content.split("\n")
            list.forEach {
                if (it.isNotEmpty()) {
                    codes.add(it)
                }
            }
            // Input that is only newlines, such as "\n\n", passes the isEmpty check but yields no
            // codes.
            if (codes.size > 0) {
                codes.forEach {
                    saveRecord(it)
                }
                MakeCodesResultActivity.start(this, codes, type)
                finish()
            } else {
                showInfoDelayed(topBar, "请输入文本内容")
            }
        }
    }

    private fun saveRecord(content: String) {
        val record = RecordModel()
        record.type = type
        record.content = content
        record.time = sdf.format(Calendar.getInstance().time)
        record.recordType = "Make"
        record.save()
    }
}
