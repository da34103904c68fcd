/*
 * Builds an adapter from a lambda: each onCreateViewHolder passes an inflater from the parent's
 * context, the parent and the viewType to creator.
 */
package com.zalnevia.widget.refresh

import android.view.LayoutInflater
import android.view.ViewGroup

class DefaultRecyclerAdapter<T>(private val creator: (inflater: LayoutInflater, parent: ViewGroup, viewType: Int) -> DataViewHolder<T>) : BaseRecyclerAdapter<T, DataViewHolder<T>>() {
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): DataViewHolder<T> {
        val inflater =LayoutInflater.from(parent!!.context)
       return  creator(inflater,parent,viewType)
    }
}
