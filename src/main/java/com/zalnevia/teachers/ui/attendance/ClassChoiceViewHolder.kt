/*
 * Shows one selectable class row: the class name plus a selection icon driven by the Boolean in
 * the pair. Taps are forwarded to the supplied listener as adapter positions.
 */
package com.zalnevia.teachers.ui.attendance

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.FClass
import com.zalnevia.widget.refresh.DataViewHolder

class ClassChoiceViewHolder(
    itemView: View,
    private val listener: (Int) -> Unit
) : DataViewHolder<Pair<FClass, Boolean>>(itemView), View.OnClickListener {

    private val tvClassName: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_class_name) }

    private val ivChoiceIcon: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_selected_icon) }

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // adapterPosition can be RecyclerView.NO_POSITION (-1) while layout is changing; such a tap
        // is dropped.
        if (adapterPosition != RecyclerView.NO_POSITION) listener(adapterPosition)
    }

    override fun bind(data: Pair<FClass, Boolean>, position: Int) {
        tvClassName.text = data.first.name
        // Each bind sets the icon state explicitly, so a recycled row never keeps a stale
        // selection.
        if (data.second) {
            ivChoiceIcon.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // when the selection changes.
            ivChoiceIcon.visibility = View.INVISIBLE
        }
    }
}
