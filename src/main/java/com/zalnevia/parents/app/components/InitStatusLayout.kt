package com.zalnevia.parents.app.components

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.zalnevia.teachers.app.components.IPage
import com.zalnevia.teachers.app.components.LoadingPage
import com.zalnevia.widget.refresh.LoadingStateDelegate

/**
 * The first load's state over a list: the loading page while it runs, the error page when it fails
 * or finds nothing (a tap on it reloads), and nothing once data is shown.
 */
class InitStatusLayout(context: Context, private val errorPage: IPage, private val loadingPage: LoadingPage) :
        FrameLayout(context), LoadingStateDelegate {

    init {
        addView(errorPage.root(), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(loadingPage.root(), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        errorPage.root().visibility = View.GONE
    }

    override fun root(): View = this

    override fun hide() {
        loadingPage.hide()
        visibility = View.GONE
    }

    override fun onLoading() {
        visibility = View.VISIBLE
        errorPage.root().visibility = View.GONE
        loadingPage.onLoading()
    }

    override fun onLoaded() = hide()

    override fun onLoadComplete() = hide()

    override fun onLoadError(errorMsg: String?) = showError(errorMsg)

    override fun onLoadEmpty(empty: String?) = showError(empty)

    override fun setOnReloadClickListener(listener: View.OnClickListener) {
        errorPage.root().setOnClickListener(listener)
    }

    private fun showError(msg: String?) {
        visibility = View.VISIBLE
        loadingPage.hide()
        errorPage.showMsg(msg ?: "")
        errorPage.root().visibility = View.VISIBLE
    }
}
