/*
 * Account record with non-null defaults, so a new instance reads as an account login without VIP.
 */
package com.pribenia.codee.maker.loginAndVip.model

class User {
    var id: String = ""
    var username: String = ""
    var password: String = ""
    var nickName: String = ""
    var loginType: String = "1" // 1 账号登录, 2 微信登录
    var isVip: Int = 0 // 1 会员
    var vipType: String = ""
    var orderNo: String = ""
    var openVipFaild: Boolean = false
}
