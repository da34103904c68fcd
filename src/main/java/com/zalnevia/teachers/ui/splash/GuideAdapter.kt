/*
 * Pages a fixed list of prebuilt views: a page's key object is its view, added to the container
 * when the pager asks for it and removed when it leaves, so each view sits in one page only.
 */
package com.zalnevia.teachers.ui.splash

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * The guide's pages: one ready-made view per page.
 */
class GuideAdapter(private val views: List<View>) : PagerAdapter() {

    override fun getCount(): Int = views.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(views[position])
        return views[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
