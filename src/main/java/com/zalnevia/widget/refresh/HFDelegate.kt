/*
 * Contract for header and footer views around list content: add, remove, membership checks,
 * counts, bulk removal and visibility, with the header and footer operations in parallel.
 */
package com.zalnevia.widget.refresh

import android.view.View

interface HFDelegate {
        fun containsHeaderView(v: View): Boolean
        val headersCount: Int
        fun containsFooterView(v: View): Boolean
        val footersCount: Int
        fun removeHeaderView(v: View): Boolean
        fun removeFooterView(v: View): Boolean
        fun addHeaderView(view: View)
        fun addFooterView(view: View)
        fun removeAllHeaderView()
        fun removeAllFooterView()
        fun setHeaderVisibility(shouldShow: Boolean)
        fun setFooterVisibility(shouldShow: Boolean)
}
