/*
 * Adds status bar colouring to BaseFragment. onViewCreated creates the ImmersionBar, onStart
 * applies the primary colour with fitsSystemWindows when the flag is set, and onDestroy releases
 * the bar and drops the reference.
 */
package com.zalnevia.teachers.app

import android.os.Bundle
import android.view.View
import com.zalnevia.core.utils.isNull
import com.zalnevia.teachers.R
import com.zalnevia.widget.bar.ImmersionBar

abstract class BaseBarFragment : BaseFragment() {

    /**
     * Open so that subclasses can override it to false and keep the bar unstyled.
     */
    open var shouldInitImmersionBar: Boolean = true

    var immersionBar: ImmersionBar? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        immersionBar = ImmersionBar.with(this)
    }

    override fun onStart() {
        super.onStart()
        if (shouldInitImmersionBar) {
            // Relies on onViewCreated having already run and set immersionBar.
            immersionBar!!
                    .statusBarColor(R.color.colorPrimary, R.color.colorPrimary)
                    .fitsSystemWindows(true)
                    .init()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isNull(immersionBar)) {
            immersionBar!!.destroy()
            immersionBar = null
        }
    }
}
