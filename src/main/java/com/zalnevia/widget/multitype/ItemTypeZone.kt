package com.zalnevia.widget.multitype

import android.view.ViewGroup
import com.zalnevia.widget.refresh.DataViewHolder

/**
 * One link of MultiTypeAdapter's chain. Positions and view types past this zone's own items go to
 * its support zone, the next link.
 */
interface ItemTypeZone {

    fun bindViewHolder(holder: DataViewHolder<Any>, position: Int)

    fun getItemTypeByPosition(position: Int): Int

    fun createViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder<Any>

    fun setSupportItemTypeZone(typeZone: ItemTypeZone)

    fun getSupportItemTypeZone(): ItemTypeZone?

    /**
     * The item count of this zone and every zone after it.
     */
    fun size(): Int
}
