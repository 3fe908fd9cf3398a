/*
 * Wraps ViewPager so that swiping can be switched off: setScrollable sets a flag that gates both
 * touch callbacks. While the flag is false, the pager neither claims gestures nor handles them.
 */
package com.quavoria.widget.customviepager

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class BaseViewPager : ViewPager {

    private var scrollable = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun setScrollable(enable: Boolean) {
        this.scrollable = enable
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Returning false leaves the gesture with the child views instead of taking it for a
        // swipe.
        return if (scrollable) super.onInterceptTouchEvent(event) else false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Nor does the pager turn its own pages then.
        return if (scrollable) super.onTouchEvent(event) else false
    }
}
