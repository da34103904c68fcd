/*
 * Lets a RecyclerView adapter act as one zone in a chain of zones. Positions past its own item
 * count go to the upper zone, with that count subtracted. Item types are packed ints holding a
 * level byte (the number of hops up the chain), the adapter's own type and the position.
 * getItemTypeByPosition adds one level per hop, and createViewHolder removes one per hop until the
 * level reaches zero at the zone that owns the type.
 */
package com.zalnevia.widget.multitype

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.zalnevia.widget.refresh.DataViewHolder

class AdapterItemTypeZone : ItemTypeZone {

    var adapter: RecyclerView.Adapter<DataViewHolder<Any>>? = null
    var upperItemTypeZone: ItemTypeZone?= null

    override fun bindViewHolder(holder: DataViewHolder<Any>, position: Int) {
        val length = length()
        if (position < length) {
            // The adapter must be set whenever a position falls inside this zone, or the !!
            // throws.
            adapter!!.onBindViewHolder(holder, position)
        } else {
            upperItemTypeZone?.bindViewHolder(holder, position - length)
        }
    }

    override fun getItemTypeByPosition(position: Int): Int {
        val realPosition = getPosition(position)
        return if (realPosition < length()) {
            genType(getLevel(position), adapter!!.getItemViewType(realPosition), realPosition)
        } else {
            // The leftover position is repacked with the level plus one, so the upper zone's
            // result records how deep it sits.
            upperItemTypeZone!!.getItemTypeByPosition(genType(getLevel(position) + 1, 0, realPosition - length()))
        }
    }

    override fun createViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder<Any> {
        if (getLevel(viewType) == 0) {
            return adapter!!.onCreateViewHolder(parent, getRealType(viewType))
        }

        return upperItemTypeZone!!.createViewHolder(parent, reduceLevel(viewType))
    }

    override fun setSupportItemTypeZone(typeZone: ItemTypeZone) {
        upperItemTypeZone = typeZone
    }

    override fun getSupportItemTypeZone(): ItemTypeZone? {
        return upperItemTypeZone
    }

    override fun size(): Int {
        return (adapter?.let {
            it.itemCount
        } ?: 0) + (upperItemTypeZone?.size() ?: 0)
    }

    private fun length(): Int {
        return adapter?.let {
            it.itemCount
        } ?: 0
    }

    private fun reduceLevel(viewType: Int): Int {
        return ((viewType shl 8).shr(8)) or ((getLevel(viewType) - 1) shl 24)
    }

    /**
     * 将层级、item 类型和位置打包成一个 view type
     */
    private fun genType(level: Int, type: Int, position: Int): Int {
        // For example, level 1, type 3 and position 5 give 16777216 + 49152 + 5 = 16826373. The
        // position has only 14 bits, so it can be at most 16383.
        return (level shl 24) or (type shl 14) or position
    }

    private fun getLevel(position: Int): Int {
        return (position and (0xFF shl 24)) shr 24
    }

    private fun getPosition(position: Int): Int {
        return position and 0x3FFF
    }


    private fun getRealType(type: Int): Int {
        return (type and 0x1FFFC00).shr(14)
    }

}
