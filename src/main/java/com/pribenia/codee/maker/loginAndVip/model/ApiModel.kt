/*
 * Response shape of a status code, message and user, each with a non-null default.
 */
package com.pribenia.codee.maker.loginAndVip.model

class ApiModel {
    var code: Int = 0
    var msg: String = ""
    var obj: User = User()
}
