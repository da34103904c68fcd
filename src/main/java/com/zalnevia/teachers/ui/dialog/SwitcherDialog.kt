/*
 * Shows a list of string choices in a dialog, highlights the row at the selected index, and passes
 * a tapped row's index to a callback. onBindView reads the choices once, and each row holder is
 * built with the listener, the choice count and the selected index as they are at that moment.
 * setData and setListener therefore take effect only if they are called before the view is bound.
 * The cancel button only dismisses the dialog.
 */
package com.zalnevia.teachers.ui.dialog

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zalnevia.teachers.R
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter

class SwitcherDialog : BaseCommonDialog() {
    private var current: Int = 0
    private var listener: ((Int) -> Unit)? = null
    private lateinit var rvList: RecyclerView
    private val choice = arrayListOf<String>()

    override fun getLayoutId(): Int {
        return R.layout.dialog_switcher
    }

    override fun onBindView(root: View) {
        super.onBindView(root)
        root.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        rvList = root.findViewById(R.id.rv_list)
        val adapter = DefaultRecyclerAdapter({ inflater, parent, viewType ->
            val view = inflater.inflate(R.layout.item_switcher, parent, false)
            SwitchItemViewHolder(view, listener, choice.size, current)
        })
        adapter.addAll(choice)
        rvList.adapter = adapter
        rvList.layoutManager = LinearLayoutManager(root.context)
    }

    fun setListener(l: (Int) -> Unit) {
        this.listener = l
    }

    companion object {
        fun newInstance(args: Bundle = Bundle()): SwitcherDialog {
            val fragment = SwitcherDialog()
            fragment.arguments = args
            return fragment
        }
    }

    fun setData(data: List<String>, current: Int) {
        // Appends rather than replaces, so a second call puts the new entries after the old ones.
        choice.addAll(data)
        this.current = current
    }
}
