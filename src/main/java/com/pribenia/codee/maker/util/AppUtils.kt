package com.pribenia.codee.maker.util

import com.pribenia.codee.maker.App
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.manager.UserManager
import com.pribenia.codee.maker.entity.SwitchSetData
import com.pribenia.codee.maker.entity.SwitchSetModel
import com.pribenia.codee.maker.loginAndVip.model.ApiModel
import f.a.a.a.b.b
import rxhttp.wrapper.param.r

object AppUtils {


    /**
     * Stays null until a 200 switch response arrives, so readers must handle null.
     */
    private var switchSetData: SwitchSetData? = null


    @JvmStatic
    fun loadSwitchValues() {
        r.q("api/switch/getSwitchValueByParam")
            .u("appid", "YOUR_APP_ID")
            .u("channel", App.getInstance().getString(R.string.app_callback_custom_value))
            .c(SwitchSetModel::class.java)
            .c(b.b())
            .f { data -> onSwitchLoaded(data) }
    }

    private fun onSwitchLoaded(resp: SwitchSetModel) {
        // Non-200 responses keep any earlier switch data.
        when (resp.code) {
            200 -> {
                switchSetData=resp.data
            }
        }
    }



    @JvmStatic
    fun checkUserVip() {
        r.q("api/userIsVip")
            .u("appid", "YOUR_APP_ID")
            .u("userId", UserManager.getInstance().getUserId())
            .c(ApiModel::class.java)
            .c(b.b())
            .f { data -> onVipChecked(data) }
    }

    private fun onVipChecked(resp: ApiModel) {
        when (resp.code) {
            200 -> {
                val data = resp.obj
                // 本地会员状态与服务端不一致
                if ((UserManager.getInstance().isVip() && data.isVip == 0)
                    || (!UserManager.getInstance().isVip() && data.isVip == 1)
                ) {
                    UserManager.getInstance().markVipExpired()
                }
            }
            -1 -> {
                // A -1 response marks expiry without reading obj. Codes other than 200 and -1
                // leave local state alone.
                UserManager.getInstance().markVipExpired()
            }
        }
    }

    fun getPayReferer():String{
        // Returns an empty string before the switches load or when payReferer is null.
        return switchSetData?.payReferer ?: ""
    }

}
