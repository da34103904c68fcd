/*
 * A ViewPager whose touch interception returns false whenever the superclass throws
 * IllegalArgumentException, instead of letting that exception escape from touch handling.
 */
package com.zalnevia.widget.preview

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class HackyViewPager : ViewPager {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Swallow IllegalArgumentException thrown by the default touch interception
        try {
            return super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            // Returning false means this event is not intercepted, so it goes on to the child
            // views.
            return false
        }

    }

}
