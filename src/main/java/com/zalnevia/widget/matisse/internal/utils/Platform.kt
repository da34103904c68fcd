package com.zalnevia.widget.matisse.internal.utils

import android.os.Build

object Platform {
    /**
     * @return if device is ICE_CREAM_SANDWICH or later
     */
    fun hasICS(): Boolean {
        // Compares the running SDK level, so this is true on API 14 and on every later release.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
    }

    /**
     * @return if device is after the Jelly_Bean
     */
    fun hasKitKat(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
    }
}
