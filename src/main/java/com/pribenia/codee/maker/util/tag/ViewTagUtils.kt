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

/**
 * Click listener that ignores a second click within interval ms of the last one it let through.
 */
fun <T : View> T.singleClick(interval: Long = 800, onClick: (T) -> Unit) {
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - getLastClickTime() >= interval) {
            setLastClickTime(now)
            @Suppress("UNCHECKED_CAST")
            onClick(it as T)
        }
    }
}
