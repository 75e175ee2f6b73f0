/*
 * Turns a horizontal drag on a row into a sideways scroll of that row, bounded by the width of its
 * trailing children. On release the row snaps fully open or closed. ACTION_DOWN records the start
 * and the row under the finger, a horizontal MOVE past the touch slop takes over the gesture,
 * onTouchEvent scrolls the row, and UP or CANCEL snaps it. Only one row stays open at a time.
 */
package com.pribenia.codee.maker.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * RecyclerView whose rows slide left to show the buttons laid out past their right edge (the row
 * is a horizontal ViewGroup: its first child fills the row, the rest form the menu).
 */
class SlideRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var sliding: View? = null
    private var open: View? = null

    private fun menuWidth(row: View): Int {
        if (row !is ViewGroup) return 0
        // Sums the widths of every child but the first: two 80px buttons give 160. A row that is
        // not a ViewGroup gives 0 and cannot slide.
        return (1 until row.childCount).sumOf { row.getChildAt(it).width }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x; downY = e.y; lastX = e.x
                val row = findChildViewUnder(e.x, e.y)
                // Touching any other row, or empty space, closes the open row first.
                if (open != null && open != row) close()
                sliding = row
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(e.x - downX)
                // Takes over only when the horizontal move passes the touch slop and exceeds the
                // vertical one, so vertical list scrolling still works.
                if (sliding != null && dx > touchSlop && dx > abs(e.y - downY)) return true
            }
        }
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        val row = sliding ?: return super.onTouchEvent(e)
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Dragging left raises scrollX: a finger moving from x=300 to 280 adds 20. The
                // result is clamped to 0 through the menu width.
                val x = (row.scrollX + (lastX - e.x)).toInt().coerceIn(0, menuWidth(row))
                row.scrollTo(x, 0)
                lastX = e.x
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val width = menuWidth(row)
                // Snaps at halfway: with a 160px menu, releasing at 90 opens the row and releasing
                // at 70 closes it.
                if (row.scrollX > width / 2) {
                    row.scrollTo(width, 0); open = row
                } else {
                    row.scrollTo(0, 0); if (open == row) open = null
                }
                sliding = null
                return true
            }
        }
        return super.onTouchEvent(e)
    }

    private fun close() {
        open?.scrollTo(0, 0)
        open = null
    }
}
