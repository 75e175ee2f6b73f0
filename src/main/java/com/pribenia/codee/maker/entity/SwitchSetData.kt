/*
 * Switch settings: a payReferer string and a VIP-required flag.
 */
package com.pribenia.codee.maker.entity

class SwitchSetData {
    var payReferer: String = ""
    var if_need_vip: Boolean = false
}
