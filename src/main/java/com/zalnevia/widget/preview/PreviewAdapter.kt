/*
 * Turns a list of image URLs into ViewPager pages. setData replaces the list and refreshes the
 * pager. instantiateItem inflates a page, hands its ImageView and URL to the injected ImageLoader,
 * adds the view to the container and returns a ViewHolder as the page key. isViewFromObject and
 * destroyItem use that holder to match and remove the page's view.
 */
package com.zalnevia.widget.preview

import android.support.v4.app.FragmentActivity
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.zalnevia.widget.R

/**
 * 预览适配器
 */
class PreviewAdapter(private val activity: FragmentActivity,
                     private val loader: ImageLoader) : PagerAdapter() {
    private val mInflater: LayoutInflater = LayoutInflater.from(activity)
    /**
     * This is the adapter's own copy, filled by addAll, so later changes to the caller's list do
     * not alter the pages.
     */
    private val mData: ArrayList<String> by lazy { ArrayList<String>() }

    /**
     * The value stays -1 until ViewPager first reports a primary item.
     */
    private var mCurrentPosition = -1

    fun setData(data: List<String>) {
        // Clearing before addAll makes repeated calls replace the pages instead of appending to
        // them.
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Remembers the position of the current primary item.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is ViewHolder) {
            mCurrentPosition = position
        }
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return obj is ViewHolder && view == obj.itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView((obj as ViewHolder).itemView)
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = mInflater.inflate(R.layout.page_item_preview, container, false)
        val holder = ViewHolder(item)
        loader.onLoadImage(holder.imageView, mData[position])
        container.addView(holder.itemView)
        return holder
    }

    class ViewHolder(val itemView: View) {
        val imageView: ImageView = itemView.findViewById(R.id.image)
    }

    interface ImageLoader {
        fun onLoadImage(imageView: ImageView, url:String)
    }

}
