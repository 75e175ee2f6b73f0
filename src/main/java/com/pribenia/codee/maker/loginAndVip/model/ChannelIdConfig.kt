/*
 * Maps the build's umeng_channel string to a numeric channel id; getValue returns null for any
 * channel name missing from the table.
 */
package com.pribenia.codee.maker.loginAndVip.model

import com.pribenia.codee.maker.App
import com.pribenia.codee.maker.R

/**
 * 根据应用渠道名获取渠道id
 */
object ChannelIdConfig {
    private val values = hashMapOf(
            "huawei" to 8,
            "vivo" to 9,
            "xiaomi" to 11,
            "oppo" to 12,
            "tecent" to 13,
            "wandoujia" to 14,
            "three" to 15,
            "baidu" to 16,
            "meizu" to 17
    )

    fun getValue(): Int? {
        // The match is exact and case sensitive, so "Huawei" yields null.
        return values[App.getInstance().getString(R.string.umeng_channel)]
    }
}
