/*
 * Shows a Func's icon, name and count badge in a row, and sends row clicks with their adapter
 * position to an optional callback.
 */
package com.zalnevia.teachers.ui.home

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalnevia.teachers.R
import com.zalnevia.widget.refresh.DataViewHolder

class FuncViewHolder(itemView: View, private val listener: ((View?, Int) -> Unit)?) : DataViewHolder<Func>(itemView), View.OnClickListener {

	private val ivIcon = itemView.findViewById<ImageView>(R.id.iv_func_icon)
	private val tvName = itemView.findViewById<TextView>(R.id.tv_func_name)
	private val tvNum = itemView.findViewById<TextView>(R.id.tv_msg_num)

	init {
		itemView.setOnClickListener(this)
	}

	override fun onClick(v: View?) {
		// A click while the item is being removed or not yet laid out gives NO_POSITION, and that
		// click is dropped.
		if (adapterPosition != RecyclerView.NO_POSITION) listener?.invoke(v, adapterPosition)
	}

	override fun bind(data: Func, position: Int) {
		ivIcon.setImageResource(data.icon)
		tvName.text = data.name
		if (data.count > 0) {
			tvNum.visibility = View.VISIBLE
			tvNum.text = data.count.toString()
		} else {
			// A count of zero or below hides the badge; INVISIBLE keeps its space, so the row
			// layout stays the same.
			tvNum.visibility = View.INVISIBLE
		}
	}
}
