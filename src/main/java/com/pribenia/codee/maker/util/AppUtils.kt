/*
 * Fetches remote switch settings and reconciles the local VIP flag with the server, both through
 * RxHttp form posts whose parsed results are handled on the Android main thread. loadSwitchValues
 * caches the returned data in switchSetData, which getPayReferer reads, so getPayReferer returns
 * an empty string until a 200 response has arrived. checkUserVip compares the server's isVip with
 * UserManager and calls markVipExpired on a mismatch or a -1 code.
 */
package com.pribenia.codee.maker.util

import com.pribenia.codee.maker.App
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.entity.SwitchSetData
import com.pribenia.codee.maker.entity.SwitchSetModel
import com.pribenia.codee.maker.loginAndVip.model.ApiModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

object AppUtils {


    /**
     * Written by onSwitchLoaded only on code 200; other codes keep whatever value was stored
     * before.
     */
    private var switchSetData: SwitchSetData? = null


    @JvmStatic
    fun loadSwitchValues() {
        RxHttp.postForm("api/switch/getSwitchValueByParam")
            .add("appid", "YOUR_APP_ID")
            .add("channel", App.getInstance().getString(R.string.app_callback_custom_value))
            .asClass(SwitchSetModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { data -> onSwitchLoaded(data) }
    }

    private fun onSwitchLoaded(resp: SwitchSetModel) {
        when (resp.code) {
            200 -> {
                switchSetData=resp.data
            }
        }
    }



    @JvmStatic
    fun checkUserVip() {
        RxHttp.postForm("api/userIsVip")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().getUserId())
            .asClass(ApiModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { data -> onVipChecked(data) }
    }

    private fun onVipChecked(resp: ApiModel) {
        // Codes other than 200 and -1 leave the local VIP state untouched.
        when (resp.code) {
            200 -> {
                val data = resp.obj
                // 本地会员状态与服务端不一致
                if ((UserManager.getInstance().isVip() && data.isVip == 0)
                    || (!UserManager.getInstance().isVip() && data.isVip == 1)
                ) {
                    // A mismatch in either direction counts: local VIP with server isVip 0, or
                    // local non-VIP with server isVip 1.
                    UserManager.getInstance().markVipExpired()
                }
            }
            -1 -> {
                UserManager.getInstance().markVipExpired()
            }
        }
    }

    fun getPayReferer():String{
        return switchSetData?.payReferer ?: ""
    }

}
