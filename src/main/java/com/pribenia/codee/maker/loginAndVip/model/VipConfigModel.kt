/*
 * Status code, message, payment flag and VIP plan list; the list defaults to empty.
 */
package com.pribenia.codee.maker.loginAndVip.model

class VipConfigModel {
    var code: Int = 0
    var msg: String = ""
    var isWechatAppPay: Int = 0
    var obj: List<VipGoodsModel> = ArrayList()
}
