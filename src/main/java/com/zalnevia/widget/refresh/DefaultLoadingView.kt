/*
 * Supplies a loading view whose only behaviour is visibility: hide sets the inflated layout to
 * GONE and onLoadComplete sets it to VISIBLE. The other callbacks do nothing.
 */
package com.zalnevia.widget.refresh

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.zalnevia.widget.R

class DefaultLoadingView(context:Context) :LoadingStateDelegate {

    /**
     * The layout is inflated without a parent, so the root's layout attributes wait until a
     * container adds it.
     */
    var root: View =   LayoutInflater.from(context).inflate(R.layout.layout_default_loading_view,null)




    override fun root(): View = root

    /** 没有异步操作加载（不需要通知页面变化或不需要延迟加载的场景)  可以不用实现*/
    override fun hide() {
    root.visibility = View.GONE
    }

    override fun onLoading() {

    }

    override fun onLoadComplete() {
    root.visibility = View.VISIBLE
    }

    override fun onLoaded() {

    }

    override fun onLoadError(errorMsg: String?) {
    }

    override fun setOnReloadClickListener(listener: View.OnClickListener) {

    }

    override fun onLoadEmpty(  empty: String?) {
    }
}
