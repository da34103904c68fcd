/*
 * Stores one data value and its item type for an ItemView, and binds by passing the stored data to
 * the holder. Subclasses still supply createViewHolder.
 */
package com.zalnevia.widget.multitype

import com.zalnevia.widget.refresh.DataViewHolder

abstract class DefaultItemView<T, VH : DataViewHolder<T>>(private var itemData: T, private var itemType: Int) : ItemView<T, VH> {
    override fun getData(): T {
        return itemData
    }

    override fun setData(data: T) {
        itemData = data
    }

    override fun itemViewType(): Int {
        return itemType
    }

    override fun bindViewHolder(holder: VH, position: Int) {
        holder.bind(itemData, position)
    }

    override fun setItemViewType(type: Int) {
        itemType = type
    }
}
