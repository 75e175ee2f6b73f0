/*
 * Asks the server whether a newer app version exists and, on code 200, shows an update dialog
 * through UpdateAppUtils. checkAppVersion posts the app id, a fixed versionCode and the channel
 * string, then hands the parsed response to onVersionResponse on the main thread. The caller's
 * event callback receives every response code before the dialog decision, so it also learns of
 * non-200 results.
 */
package com.pribenia.codee.maker.util

import com.pribenia.codee.maker.App
import com.pribenia.codee.maker.R
import com.pribenia.codee.maker.entity.AppUpdateModel
import com.pribenia.codee.maker.entity.AppUpdateResp
import model.UpdateConfig
import rxhttp.wrapper.param.RxHttp
import update.UpdateAppUtils

object CheckVersionUtils {

    fun checkAppVersion(event:(Int)->Unit={}) {
        RxHttp.postForm("api/appIsRenew")
            .add("appid", "YOUR_APP_ID")
            .add("versionCode", 173)
            .add("channel", App.getInstance().getString(R.string.app_callback_custom_value))
            .asClass(AppUpdateResp::class.java)
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe { data -> onVersionResponse(event,data) }
    }
    private fun onVersionResponse(event:(Int)->Unit,resp: AppUpdateResp) {
        event(resp.code)
        if (resp.code==200){
            showUpdateDialog(resp.obj)
        }
    }
    private fun showUpdateDialog(model: AppUpdateModel) {
        val config = UpdateConfig()
        // isRenew 1 makes the update forced; any other value leaves it optional.
        config.force = (model.isRenew == 1)
        config.alwaysShowDownLoadDialog = true
        val utils = UpdateAppUtils.getInstance()
        utils.apkUrl(model.apkUrl)
        utils.updateTitle("版本更新")
        utils.updateConfig(config)
        utils.updateContent("更新版本：" + model.versionName + "\n" + model.renewContent)
        utils.update()
    }
}
