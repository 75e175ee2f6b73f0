/*
 * Response wrapper: status code, message text and a SwitchSetData payload.
 */
package com.pribenia.codee.maker.entity

class SwitchSetModel {
    var code: Int = 0
    var msg: String = ""
    var data: SwitchSetData = SwitchSetData()
}
