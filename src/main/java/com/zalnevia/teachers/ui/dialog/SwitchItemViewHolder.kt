/*
 * Renders one row of a switcher list: it shows a label, colors it with one color when its position
 * equals the selected index fixed at construction and with another otherwise, hides the divider on
 * the last row, and reports the clicked adapter position to an optional callback.
 */
package com.zalnevia.teachers.ui.dialog

import android.support.v7.widget.RecyclerView
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.zalnevia.teachers.R
import com.zalnevia.widget.refresh.DataViewHolder
import org.jetbrains.anko.textColor

class SwitchItemViewHolder(itemView: View, private val listener: ((Int) -> Unit)?, private val count: Int, private val current: Int) : DataViewHolder<String>(itemView), View.OnClickListener {
    private val tvSwitcherName by lazy { itemView.findViewById<TextView>(R.id.tv_switcher) }
    private val vLine by lazy { itemView.findViewById<View>(R.id.v_line) }

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Clicks that arrive during layout or after the row is removed give NO_POSITION and are
        // ignored.
        if (adapterPosition != RecyclerView.NO_POSITION) listener?.invoke(adapterPosition)
    }

    override fun bind(data: String, position: Int) {
        tvSwitcherName.text = data
        tvSwitcherName.textColor = ContextCompat.getColor(itemView.context, if (current == position) R.color.c1 else R.color.h2)
        if (position == count - 1) {
            vLine.visibility = View.INVISIBLE
        } else {
            vLine.visibility = View.VISIBLE
        }
    }
}
