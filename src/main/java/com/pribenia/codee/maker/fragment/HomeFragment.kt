/*
 * Home tab with eight image buttons, each opening one scan, make or record screen. lazyLoad sets
 * the title and binds every button, so the buttons do nothing until it runs. The string passed to
 * ScanCodeActivity, MakeCodesActivity or RecordActivity picks that screen's mode: "Code" or
 * "QrCode", or "Scan" or "Make".
 */
package com.pribenia.codee.maker.fragment

import android.view.View
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.activity.MakeCodeActivity
import com.pribenia.codee.maker.activity.MakeCodesActivity
import com.pribenia.codee.maker.activity.MakeQrCodeActivity
import com.pribenia.codee.maker.activity.RecordActivity
import com.pribenia.codee.maker.activity.ScanCodeActivity
import com.pribenia.codee.maker.base.BaseFragment
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.startActivity

class HomeFragment : BaseFragment() {

    /**
     * Both scan buttons open the same activity; only the mode string differs.
     */
    private fun onScanCodeClick(view: View) {
        ScanCodeActivity.start(context, "Code")
    }

    private fun onScanQrCodeClick(view: View) {
        ScanCodeActivity.start(context, "QrCode")
    }

    /**
     * The single-code makers start with no mode extra, unlike the batch maker, which is given
     * "Code" or "QrCode".
     */
    private fun onMakeCodeClick(view: View) {
        requireActivity().startActivity<MakeCodeActivity>()
    }

    private fun onMakeCodesClick(view: View) {
        MakeCodesActivity.start(context, "Code")
    }

    private fun onMakeQrCodeClick(view: View) {
        requireActivity().startActivity<MakeQrCodeActivity>()
    }

    private fun onMakeQrCodesClick(view: View) {
        MakeCodesActivity.start(context, "QrCode")
    }

    /**
     * The mode strings here are "Scan" and "Make"; "Scan" is also the default recordType in
     * RecordModel.
     */
    private fun onScanRecordClick(view: View) {
        RecordActivity.start(context, "Scan")
    }

    private fun onMakeRecordClick(view: View) {
        RecordActivity.start(context, "Make")
    }


    /**
     * Calls requireView, so it must only run after the fragment's view exists. Each line repeats
     * findViewById on the same root view.
     */
    override fun lazyLoad() {
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("首页")
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_scan_code).setOnClickListener { view -> onScanCodeClick(view) }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_scan_qrcode).setOnClickListener { view -> onScanQrCodeClick(view) }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_make_code).setOnClickListener { view -> onMakeCodeClick(view) }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_make_codes).setOnClickListener { view -> onMakeCodesClick(view) }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_make_qrcode).setOnClickListener { view -> onMakeQrCodeClick(view) }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_make_qrcodes).setOnClickListener { view -> onMakeQrCodesClick(view) }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_scan_record).setOnClickListener { view -> onScanRecordClick(view) }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_make_record).setOnClickListener { view -> onMakeRecordClick(view) }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Only defers to the base class; this fragment has no view fields to clear.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
