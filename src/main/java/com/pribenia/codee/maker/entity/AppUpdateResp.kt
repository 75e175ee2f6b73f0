/*
 * Response wrapper: status code, message text and an AppUpdateModel payload.
 */
package com.pribenia.codee.maker.entity

class AppUpdateResp {
    var code: Int = 0// 响应码
    var msg: String = ""// 响应文本
    var obj: AppUpdateModel = AppUpdateModel()// 应用信息
}
