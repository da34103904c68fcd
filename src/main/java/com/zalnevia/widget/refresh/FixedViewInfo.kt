/*
 * Pairs a view with an integer type, compared by value.
 */
package com.zalnevia.widget.refresh

import android.view.View

data class FixedViewInfo(val type: Int, val view: View)
