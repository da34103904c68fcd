/*
 * Single-choice popup. It shows a title from the ARG_MEG_TITLE argument above a vertical
 * RecyclerView list whose adapter the caller supplies through setAdapter.
 */
package com.zalnevia.teachers.ui.dialog

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.zalnevia.teachers.R

/**
 * 选择式弹出层
 */
class SingleChoiceDialog : BaseCommonDialog() {

    companion object {
        fun newInstance(args: Bundle = Bundle()) = SingleChoiceDialog().apply { arguments = args }
    }

    private var adapter: RecyclerView.Adapter<*>? = null
    private var rvChoices: RecyclerView? = null

    override fun getLayoutId(): Int = R.layout.dialog_single_choice

    override fun onBindView(root: View) {
        super.onBindView(root)
        root.findViewById<TextView>(R.id.tv_dialog_title).apply {
            // Falls back to empty text when the key is missing, and to null when there are no
            // arguments at all.
            text = arguments?.getString("ARG_MEG_TITLE","")
        }
        rvChoices = root.findViewById<RecyclerView>(R.id.rv_choice_item).apply {
            layoutManager = LinearLayoutManager(activity)
        }
        // Only an adapter set before the view is bound gets attached; a later setAdapter call just
        // stores it.
        adapter?.let { rvChoices?.adapter = it }
    }


    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        this.adapter = adapter
    }
}
