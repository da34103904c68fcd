/*
 * Binds one row of a class-selection list, showing the class name and a check box. A tap on the
 * check box reports its new checked state and the row position to the listener supplied at
 * construction.
 */
package com.zalnevia.teachers.ui.task

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.FClass
import com.zalnevia.teachers.model.SelectStatus
import com.zalnevia.widget.refresh.DataViewHolder

class ClassViewHolder(itemView: View, private val listener: (Boolean, Int) -> Unit) :
        DataViewHolder<Pair<FClass, SelectStatus>>(itemView), View.OnClickListener {

    private val tvClassName: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_class_name)
    }
    private val checkIsSelect: CheckBox by lazy {
        itemView.findViewById<CheckBox>(R.id.check_is_select)
    }

    init {
        // Only the check box is clickable, so a tap elsewhere on the row does not toggle the
        // selection.
        checkIsSelect.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // adapterPosition is NO_POSITION while the holder is detached or waiting for layout, and
        // clicks in that state are dropped.
        if (adapterPosition != RecyclerView.NO_POSITION) listener.invoke(checkIsSelect.isChecked, adapterPosition)
    }

    override fun bind(data: Pair<FClass, SelectStatus>, position: Int) {
        tvClassName.text = data.first.name
        // The box is shown as checked if either the row's own flag or the select-all flag is set.
        checkIsSelect.isChecked = data.second.isSelect || data.second.isSelectAll
    }
}
