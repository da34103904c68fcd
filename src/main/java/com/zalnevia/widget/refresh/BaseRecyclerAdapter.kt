/*
 * Keeps the items in the mutable list `data` and pairs each edit with the matching RecyclerView
 * notification, so only the changed rows rebind. Subclasses supply onCreateViewHolder, and
 * onBindViewHolder passes each item and its position to the holder's bind. Writing to `data`
 * directly sends no notification.
 */
package com.zalnevia.widget.refresh

import android.support.annotation.IdRes
import android.support.v7.widget.RecyclerView
import android.view.View
import java.util.Collections

abstract class BaseRecyclerAdapter<T, VH : DataViewHolder<T>> : RecyclerView.Adapter<VH>() {

    val data = arrayListOf<T>()

    /** An out-of-range position appends to the end. */
    fun add(item: T, position: Int = -1) {
        // With 3 items, a position of -1, 3 or 7 gives index 3, an append; a position of 1 inserts
        // before the old second item.
        val index = if (position < 0 || position > data.size) {
            data.size
        } else {
            position
        }
        data.add(index, item)
        notifyItemInserted(index)
    }

    fun addAll(dataList: List<T>, notify: Boolean = true) {
        data.addAll(dataList)
        if (notify) {
            // The start is taken after addAll: 5 old items plus 2 new gives start 5 and count 2.
            // With notify false, the caller must notify.
            notifyItemRangeInserted(data.size - dataList.size, dataList.size)
        }
    }

    fun removeAt(index: Int): Boolean {
        if (index >= data.size || index < 0) {
            return false
        }
        data.removeAt(index)
        notifyItemRemoved(index)
        return true
    }

    fun remove(item: T): Boolean {
        val isRemove = data.remove(item)
        // The index of the removed item is unknown here, so the whole list is refreshed, even when
        // nothing matched.
        notifyDataSetChanged()
        return isRemove
    }

    fun replace(item: T, position: Int): Boolean {
        if (position >= data.size || position < 0) {
            return false
        }
         // The size stays the same, so a single change notification is enough.
         data.removeAt(position)
         data.add(position, item)
         notifyItemChanged(position)
        return true
    }

    /**
     * The block changes the item in place before its row is refreshed; there is no bounds check,
     * so a bad index throws.
     */
    fun observeItem(index: Int, observe: T.()-> Unit){
    val item =    data[index]
        observe(item)
        notifyItemChanged(index)
    }

    fun swap(srcPosition: Int, targetPosition: Int): Boolean {
        if (srcPosition < 0 || srcPosition >= data.size || targetPosition < 0 || targetPosition >= data.size) {
            return false
        }
        Collections.swap(data, srcPosition, targetPosition)
        notifyItemMoved(srcPosition, targetPosition)
        return true
    }

    fun clear() {
        // The size is read first because clear resets it to 0.
        val size = data.size
        data.clear()
        notifyItemRangeRemoved(0, size)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(data[position], position)
    }

    override fun getItemCount(): Int = data.size

}

private  fun <V : View> DataViewHolder<*>.find(@IdRes id:Int):V{
   return  itemView.findViewById(id)
}

private  fun <V : View> DataViewHolder<*>.find(parent:View,@IdRes id:Int):V{
    return  parent.findViewById(id)
}
