package com.zalnevia.widget.refresh

import android.view.View

/**
 * root supplies the view for every state. The default null messages let callers omit text.
 */
interface LoadingStateDelegate {

    fun root(): View
    /** 没有异步操作加载（不需要通知页面变化或不需要延迟加载的场景)  可以不用实现*/
    fun hide()
    /** 开始 loading*/
    fun onLoading()

    /** 数据加载成功 (无其他操作) 可不实现*/
    fun onLoaded()
    /**  操作完成调用*/
    fun onLoadComplete()

    /** 数据加载失败*/
    fun onLoadError(errorMsg: String? =null)

    /** 配置重新加载*/
    fun setOnReloadClickListener(listener: View.OnClickListener)

    /** 当数据为空时显示*/
    fun onLoadEmpty(empty: String? = null)

}
