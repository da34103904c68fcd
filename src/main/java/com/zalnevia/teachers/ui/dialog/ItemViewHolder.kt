/*
 * Shows one label-and-flag pair as a clickable row: bind puts the text in tv_info and turns the
 * flag into the view's selected state. Each tap on the row passes its current adapter position to
 * the listener given to the constructor.
 */
package com.zalnevia.teachers.ui.dialog

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.zalnevia.teachers.R
import com.zalnevia.widget.refresh.DataViewHolder

class ItemViewHolder(itemView: View, private val listener: (Int) -> Unit) : DataViewHolder<Pair<String, Boolean>>(itemView) {

    private val tvInfo: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_info) }

    init {
        // The holder itself handles row clicks through its onClick override.
        itemView.setOnClickListener(this)
    }

    override fun bind(data: Pair<String, Boolean>, position: Int) {
        tvInfo.text = data.first
        // The view only mirrors the pair's flag, so the selection lives in the adapter's data, not
        // in the view.
        tvInfo.isSelected = data.second
    }

    override fun onClick(v: View?) {
        // adapterPosition is RecyclerView.NO_POSITION (-1) while a layout update is pending; such
        // a tap is dropped.
        if (adapterPosition != RecyclerView.NO_POSITION) listener.invoke(adapterPosition)
    }

}
