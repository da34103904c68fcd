/*
 * Shows a label and a count that may be null in a StatisticalLayout; clicks do nothing.
 */
package com.zalnevia.teachers.ui.home

import android.view.View
import com.zalnevia.teachers.R
import com.zalnevia.teachers.widget.StatisticalLayout
import com.zalnevia.widget.refresh.DataViewHolder

class StatisticalViewHolder(itemView: View) : DataViewHolder<Pair<String, Int?>>(itemView) {
	override fun onClick(v: View?) {
	}

	override fun bind(data: Pair<String, Int?>, position: Int) {
		slContent.setItem(data.first)
		// A null count is shown as "0".
		slContent.setCount((data.second ?: 0).toString())
	}

	/**
	 * The view is looked up on the first bind and reused for every later bind of this holder.
	 */
	private val slContent: StatisticalLayout by lazy { itemView.findViewById<StatisticalLayout>(R.id.sl_content) }
}
