@file:JvmName("BaseRecyclerAdapterKt")

package com.zalnevia.widget.refresh

import android.support.annotation.IdRes
import android.view.View

/**
 * Looks up a view by id inside the holder's item view. The caller's expected type picks V.
 */
private  fun <V : View> DataViewHolder<*>.find(@IdRes id:Int):V{
   return  itemView.findViewById(id)
}

private  fun <V : View> DataViewHolder<*>.find(parent:View,@IdRes id:Int):V{
    return  parent.findViewById(id)
}
