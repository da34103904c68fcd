package com.zalnevia.widget.refresh

/**
 * 类说明 ViewBind 通过此接口实现数据和View的绑定
 */
interface ViewBind<T> {
    /**
     * Called with one item of type T and its position.
     */
    fun bind(data: T, position: Int)
}
