/*
 * Works like the adapter-backed zone but holds exactly one item from a single ItemView. It takes
 * one position in the chain and passes every later position, minus one, to the upper zone. The
 * types it reports pack its level, the ItemView's own type and the position. createViewHolder
 * calls the ItemView only once the level has been reduced to zero.
 */
package com.zalnevia.widget.multitype

import android.view.ViewGroup
import com.zalnevia.widget.refresh.DataViewHolder

/**
 * 单个的item type 代理
 */
class HolderItemTypeZone(private val itemView: ItemView<Any, DataViewHolder<Any>>) : ItemTypeZone {

    private var upperItemTypeZone: ItemTypeZone? = null

    override fun bindViewHolder(holder: DataViewHolder<Any>, position: Int) {
        if (position < length()) {
            itemView.bindViewHolder(holder, position)
        } else {
            // Throws if no upper zone is set and a position past this single item is requested.
            upperItemTypeZone!!.bindViewHolder(holder, position - length())
        }
    }

    override fun getItemTypeByPosition(position: Int): Int {
        val realPosition = getPosition(position)
        return if (realPosition < length()) {
            genType(getLevel(position), itemView.itemViewType(), realPosition)
        } else {
            upperItemTypeZone!!.getItemTypeByPosition(genType(getLevel(position) + 1, 0, realPosition - length()))
        }
    }

    override fun createViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder<Any> {
        if (getLevel(viewType) == 0) {
            return itemView.createViewHolder(parent, getRealType(viewType))
        }

        // Each hop up removes one level, so a type made at depth n is built n zones up.
        return upperItemTypeZone!!.createViewHolder(parent, reduceLevel(viewType))
    }

    override fun setSupportItemTypeZone(typeZone: ItemTypeZone) {
        upperItemTypeZone = typeZone
    }

    override fun getSupportItemTypeZone(): ItemTypeZone? {
        return upperItemTypeZone
    }

    override fun size(): Int {
        return length() + (upperItemTypeZone?.size() ?: 0)
    }

    private fun length(): Int {
        // Fixed at one because this zone always stands for exactly one row.
        return 1
    }

    private fun reduceLevel(viewType: Int): Int {
        return ((viewType shl 8).shr(8)) or ((getLevel(viewType) - 1) shl 24)
    }

    /**
     * 将层级、item 类型和位置打包成一个 view type
     */
    private fun genType(level: Int, type: Int, position: Int): Int {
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
