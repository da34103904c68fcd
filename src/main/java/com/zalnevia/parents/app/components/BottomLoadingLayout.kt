/*
 * Implements LoadingStateDelegate as a list footer inflated from layout_bottom_loading. Every
 * state callback except hide goes through show, which makes the footer visible, toggles the
 * spinner and sets the text, while hide takes it out of the layout with GONE. The reload listener
 * sits on the whole root, so a tap anywhere on the footer fires it, whatever state is showing.
 */
package com.zalnevia.parents.app.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.zalnevia.teachers.R
import com.zalnevia.widget.refresh.LoadingStateDelegate

/**
 * The load-more footer of a list: a spinner while more may come, "没有更多了" at the end, and a
 * retry text after a failure.
 */
class BottomLoadingLayout(context: Context) : LoadingStateDelegate {
    private val root: View = LayoutInflater.from(context).inflate(R.layout.layout_bottom_loading, null)
    private val pbLoading = root.findViewById<ProgressBar>(R.id.pb_loading)
    private val tvLoadingMsg = root.findViewById<TextView>(R.id.tv_loading_msg)

    override fun root() = root

    override fun hide() {
        root.visibility = View.GONE
    }

    override fun onLoading() = show(true, "正在加载...")

    /**
     * A finished page keeps the spinner and the loading text, so the footer still shows that more
     * may come.
     */
    override fun onLoaded() = show(true, "正在加载...")

    override fun onLoadComplete() = show(false, "没有更多了")

    override fun onLoadError(errorMsg: String?) = show(false, "加载失败，点击重试")

    /**
     * A null or empty hint falls back to the end-of-list text.
     */
    override fun onLoadEmpty(empty: String?) = show(false, if (empty.isNullOrEmpty()) "没有更多了" else empty)

    override fun setOnReloadClickListener(listener: View.OnClickListener) {
        root.setOnClickListener(listener)
    }

    private fun show(loading: Boolean, msg: String) {
        root.visibility = View.VISIBLE
        pbLoading.visibility = if (loading) View.VISIBLE else View.GONE
        tvLoadingMsg.text = msg
    }
}
