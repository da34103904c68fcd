/*
 * A full-page loading view that shows its image while loading and hides itself on every other
 * state.
 */
package com.zalnevia.teachers.app.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.zalnevia.teachers.R
import com.zalnevia.widget.refresh.LoadingStateDelegate

class LoadingPage(context: Context, imgRes: Int) : IPage, LoadingStateDelegate {
    private val ivLoadingImg:ImageView
    /**
     * It is inflated with no parent, so the root's XML layout params are not applied until the
     * view is attached.
     */
    private val root: View = LayoutInflater.from(context).inflate(R.layout.layout_loading_page, null)
    init {
        ivLoadingImg = root.findViewById<ImageView>(R.id.iv_loading_image)
        ivLoadingImg.setImageResource(imgRes)
    }
    override fun root() = root
    /**
     * The image is fixed at construction, so resId is ignored.
     */
    override fun setImage(resId: Int) {}
    override fun setOnReloadClickListener(listener: View.OnClickListener) {}
    override fun onLoadError(errorMsg: String?) = hide()
    override fun hide() {
        // INVISIBLE keeps the page's space in the layout, unlike GONE.
        root.visibility = View.INVISIBLE
    }
    override fun onLoadEmpty(empty: String?) = hide()
    override fun onLoading() {
        root.visibility = View.VISIBLE
    }
    override fun onLoaded() = hide()
    override fun onLoadComplete() = hide()
    override fun showMsg(msg: String) {}

}
