package com.zalnevia.widget.multitype

import android.view.ViewGroup
import com.zalnevia.widget.refresh.DataViewHolder

/**
 * item代理
 */
interface ItemView<T, VH : DataViewHolder<T>> {
    /**
     * 获取该代理的数据源
     */
    fun getData(): T?

    /**
     * 设置数据源
     */
    fun setData(data: T)

    /**
     * 获取item 类型
     */
    fun itemViewType(): Int

    /**
     * 给 view holder 绑定数据
     */
    fun bindViewHolder(holder: VH, position: Int)

    /**
     * 创建具体的  view holder
     */
    fun createViewHolder(parent: ViewGroup, viewType: Int): VH

    /**
     * 设置 item 类型
     */
    fun setItemViewType(type: Int)
}
