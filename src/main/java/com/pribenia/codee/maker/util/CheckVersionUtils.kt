package com.pribenia.codee.maker.util

import com.pribenia.codee.maker.App
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.entity.AppUpdateModel
import com.pribenia.codee.maker.entity.AppUpdateResp
import h.b
import rxhttp.wrapper.param.r
import update.UpdateAppUtils

object CheckVersionUtils {

    fun checkAppVersion(event:(Int)->Unit={}) {
        r.q("api/appIsRenew")
            .u("appid", "YOUR_APP_ID")
            .u("versionCode", 173)
            .u("channel", App.getInstance().getString(R.string.app_callback_custom_value))
            .c(AppUpdateResp::class.java)
            .c(f.a.a.a.b.b.b())
            .f { data -> onVersionResponse(event,data) }
    }
    private fun onVersionResponse(event:(Int)->Unit,resp: AppUpdateResp) {
        // event is called with every response code, so callers also see non-200 results.
        event(resp.code)
        // Only a 200 response opens the dialog; other codes end here.
        if (resp.code==200){
            showUpdateDialog(resp.obj)
        }
    }
    private fun showUpdateDialog(model: AppUpdateModel) {
        val dialog = b()
        // Only isRenew == 1 passes true; any other value passes false.
        dialog.p(model.isRenew == 1)
        dialog.o(true)
        val utils = UpdateAppUtils.c()
        utils.a(model.apkUrl)
        utils.m("版本更新")
        utils.k(dialog)
        // The version name goes on the first line and the change notes on the next.
        utils.l("更新版本：" + model.versionName + "\n" + model.renewContent)
        utils.j()
    }
}
