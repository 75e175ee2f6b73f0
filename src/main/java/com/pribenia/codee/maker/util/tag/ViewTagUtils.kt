package com.pribenia.codee.maker.util.tag

import android.view.View

//点击事件时间戳
private val lastClickTagId: Int
    get() = 1766613352

// 记录点击时间戳
fun View.getLastClickTime() = (getTag(lastClickTagId) as? Long) ?: 0L
/**
 * Stored as a Long; a missing or non-Long tag reads as 0.
 */
fun View.setLastClickTime(lastClickTime: Long) = setTag(lastClickTagId, lastClickTime)
