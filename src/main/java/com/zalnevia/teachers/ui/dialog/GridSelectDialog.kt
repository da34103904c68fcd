package com.zalnevia.teachers.ui.dialog

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.zalnevia.teachers.R
import com.zalnevia.teachers.widget.GridDivider
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter

class GridSelectDialog : BaseCommonDialog() {

    companion object {
        /**
         * Arguments are always non-null here, which the !! reads and setGrid rely on.
         */
        fun newInstance(args: Bundle = Bundle()): GridSelectDialog {
            return GridSelectDialog().apply { arguments = args }
        }
    }

    private val ARG_SPAN_COUNT = "ARG_SPAN_COUNT"
    private val ARG_DISTANCE_H = "ARG_DISTANCE_H"
    private val ARG_DISTANCE_V = "ARG_DISTANCE_V"
    private val ARG_TITLE_IN_CENTER = "ARG_TITLE_IN_CENTER"

    private var listener: ((Int) -> Unit)? = null
    private var selectedIndex = -1

    override fun getLayoutId(): Int = R.layout.dialog_correcting_way

    private val adapter: DefaultRecyclerAdapter<Pair<String, Boolean>> by lazy {
        DefaultRecyclerAdapter<Pair<String, Boolean>>({ inflater, parent, _ ->
            ItemViewHolder(inflater.inflate(R.layout.item_task_info, parent, false), {
                // With no item listener, clicks toggle selection locally and confirm later reports
                // selectedIndex; with a listener, each click is forwarded at once and
                // selectedIndex stays untouched.
                if (listener == null) {
                    // Single selection: toggle the clicked item and clear the previous one
                    val wasSelected = adapter.data[it].second
                    adapter.data[it] = adapter.data[it].first to !wasSelected
                    if (wasSelected) {
                        selectedIndex = -1
                    } else {
                        // At most one item holds true: the previous one is cleared only when one
                        // exists.
                        if (selectedIndex != -1) {
                            adapter.data[selectedIndex] = adapter.data[selectedIndex].first to false
                        }
                        selectedIndex = it
                    }
                    adapter.notifyDataSetChanged()
                } else {
                    listener!!.invoke(it)
                }
            })
        })
    }

    override fun onBindView(root: View) {
        super.onBindView(root)

        // The title text and the confirm button are set up only when "ARG_MEG_TITLE" is present.
        if (arguments?.getString("ARG_MEG_TITLE") != null) {
            if (arguments!!.getBoolean(ARG_TITLE_IN_CENTER, false)) {
                root.findViewById<TextView>(R.id.tv_dialog_title_center).text = arguments?.getString("ARG_MEG_TITLE")
            } else {
                root.findViewById<TextView>(R.id.tv_dialog_title).text = arguments?.getString("ARG_MEG_TITLE")
            }
            if (onPositiveClickListener != null) {
                root.findViewById<View>(R.id.tv_confirm).setOnClickListener {
                    onPositiveClickListener!!.onClick(dialog, selectedIndex)
                }
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                root.findViewById<View>(R.id.tv_confirm).visibility = View.INVISIBLE
            }
        }

        val recyclerView = root.findViewById<RecyclerView>(R.id.rv_items)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(root.context, arguments!!.getInt(ARG_SPAN_COUNT, 1))

        recyclerView.addItemDecoration(GridDivider(root.context,
                arguments!!.getInt(ARG_DISTANCE_H, 0),
                arguments!!.getInt(ARG_DISTANCE_V, 0)))
    }

    /**
     * Arrange the items of the RecyclerView in a grid
     *
     * @param spanCount The number of items in one line
     * @param distanceH The horizontal divider distance
     * @param distanceV The vertical divider distance
     */
    fun setGrid(spanCount: Int = 1, distanceH: Int = 0, distanceV: Int = 0) {
        // A non-positive span or negative distance is ignored and the earlier value stays;
        // onBindView falls back to span 1 and distance 0. Call before the view is bound.
        if (spanCount > 0) {
            arguments!!.putInt(ARG_SPAN_COUNT, spanCount)
        }
        if (distanceH >= 0) {
            arguments!!.putInt(ARG_DISTANCE_H, distanceH)
        }
        if (distanceV >= 0) {
            arguments!!.putInt(ARG_DISTANCE_V, distanceV)
        }
    }

    /**
     * Set to display the items content
     *
     * @param data               The list contains items' Name
     * @param defaultSelectIndex Default defaultSelectIndex, default to select nothing
     */
    fun setData(data: List<String>, defaultSelectIndex: Int = -1) {
        // Items are appended; only the item at defaultSelectIndex is flagged and becomes the
        // selection, so -1 or an out-of-range index flags none.
        adapter.addAll(data.mapIndexed { index: Int, s: String ->
            s to (defaultSelectIndex == index)
        })
        if (defaultSelectIndex in data.indices) selectedIndex = defaultSelectIndex
    }

    fun setOnItemSelectListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    /**
     * Set to make title to display in the center of the width
     *
     * @param isInCenter If true, the title will display in the center of the width
     */
    fun isTitleInCenter(isInCenter: Boolean = true) {
        arguments?.putBoolean(ARG_TITLE_IN_CENTER, isInCenter)
    }

}
