package com.zalnevia.widget.bar

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.support.annotation.ColorRes
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.ColorUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * Colours the activity's status bar. The setters only record the settings; init applies them.
 */
class ImmersionBar private constructor(private val activity: Activity) {

    private var statusBarColor = Color.BLACK
    private var darkFont = false
    private var fitsSystemWindows = false
    private var transparent = false
    private var keyboardEnable = false

    /**
     * alpha 0 keeps statusBarColor, 1 gives statusBarColorTransform, values between blend them.
     */
    fun statusBarColor(@ColorRes statusBarColor: Int, @ColorRes statusBarColorTransform: Int,
                       alpha: Float = 0f): ImmersionBar {
        this.statusBarColor = ColorUtils.blendARGB(ContextCompat.getColor(activity, statusBarColor),
                ContextCompat.getColor(activity, statusBarColorTransform), alpha)
        transparent = false
        return this
    }

    /**
     * Draws the content under a transparent status bar.
     */
    fun transparentStatusBar(): ImmersionBar {
        statusBarColor = Color.TRANSPARENT
        transparent = true
        return this
    }

    fun statusBarDarkFont(darkFont: Boolean): ImmersionBar {
        this.darkFont = darkFont
        return this
    }

    /**
     * Pads the content view below the status bar.
     */
    fun fitsSystemWindows(fits: Boolean): ImmersionBar {
        fitsSystemWindows = fits
        return this
    }

    /**
     * Resizes the window for the soft keyboard so input boxes stay above it.
     */
    fun keyboardEnable(enable: Boolean): ImmersionBar {
        keyboardEnable = enable
        return this
    }

    fun init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = statusBarColor
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (transparent) {
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        if (darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.decorView.systemUiVisibility = flags
        activity.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.let {
            it.fitsSystemWindows = fitsSystemWindows
            it.requestApplyInsets()
        }
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    /**
     * The bar keeps no state outside its activity's window, so there is nothing to release.
     */
    fun destroy() {
    }

    companion object {
        fun with(activity: Activity) = ImmersionBar(activity)

        fun with(fragment: Fragment) = ImmersionBar(fragment.activity!!)
    }
}
