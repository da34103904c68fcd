/*
 * Base holder, also a click listener, whose bind the adapter calls for each row.
 */
package com.zalnevia.widget.refresh

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class DataViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView),View.OnClickListener,ViewBind<T>
