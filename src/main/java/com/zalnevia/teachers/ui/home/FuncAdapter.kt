/*
 * Inflates item_func rows into FuncViewHolder instances, handing each one the click callback,
 * which gets the clicked view and its adapter position.
 */
package com.zalnevia.teachers.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalnevia.teachers.R
import com.zalnevia.widget.refresh.BaseRecyclerAdapter

class FuncAdapter : BaseRecyclerAdapter<Func, FuncViewHolder>() {

	/**
	 * Each holder reads this once when it is built, so set it before rows are created; holders
	 * made earlier keep the old value.
	 */
	var listener: ((View?, Int) -> Unit)? = null

	override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): FuncViewHolder {
		val view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_func, parent, false)
		return FuncViewHolder(view, listener)
	}

}
