package com.zalnevia.widget

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * Endless pages over the banner views: page position % views.size. BannerLayout gives at least
 * three views, so the pages kept around the current one never need the same view twice.
 */
internal class BannerAdapter(private val views: List<View>) : PagerAdapter() {

    override fun getCount(): Int = Int.MAX_VALUE

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views[position % views.size]
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
