/*
 * Binds one subject to a row whose root view is a `TextView`, and a tap passes the adapter
 * position to `listener`.
 */
package com.zalnevia.teachers.ui.score

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zalnevia.teachers.model.Subject
import com.zalnevia.widget.refresh.DataViewHolder

class SubjectViewHolder(itemView: View, private val listener: (Int) -> Unit) :
    DataViewHolder<Pair<Subject, Boolean>>(itemView), View.OnClickListener {

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (adapterPosition != RecyclerView.NO_POSITION) listener(adapterPosition)
    }

    /**
     * `isActivated` follows the subject's `enter` flag and `isSelected` follows the pair's second
     * value.
     */
    override fun bind(data: Pair<Subject, Boolean>, position: Int) {
        (itemView as TextView).text = data.first.name
        (itemView as TextView).isActivated = data.first.enter
        (itemView as TextView).isSelected = data.second
    }
}
