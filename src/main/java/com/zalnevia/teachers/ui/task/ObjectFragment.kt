/*
 * Shows a checkable list of either the signed-in teacher's classes or students fetched by
 * StudentsManager, chosen by a boolean argument set in newInstance. Both lists start with a
 * placeholder row 0 that toggles every row. Each row's SelectStatus is changed in place by the row
 * listener, and getSelectClass later reads those flags to report the chosen classes.
 */
package com.zalnevia.teachers.ui.task

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseFragment
import com.zalnevia.teachers.model.FClass
import com.zalnevia.teachers.model.SearchResult
import com.zalnevia.teachers.model.SelectStatus
import com.zalnevia.teachers.network.manager.StudentsManager
import com.zalnevia.teachers.network.manager.UserManager
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.Divider
import com.zalnevia.widget.toast.XToast

class ObjectFragment : BaseFragment() {
    /**
     * view!! means this must not be touched before the fragment's view exists; lazy then caches
     * the lookup.
     */
    private val rvObject by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_view) }
    private val adapter: DefaultRecyclerAdapter<Pair<FClass, SelectStatus>> by lazy {
        DefaultRecyclerAdapter<Pair<FClass, SelectStatus>>({ inflater, parent, _ ->
            val view = inflater.inflate(R.layout.item_choose_class, parent, false)
            // Row 0 is the "select all" entry; toggling it applies to every row
            val listener: (Boolean, Int) -> Unit = dispatch@{ isChecked, position ->
                adapter.data[position].second.isSelect = isChecked
                if (position == 0) {
                    for (pair in adapter.data) {
                        pair.second.isSelectAll = isChecked
                    }
                } else {
                    // Unchecking one row while select-all was in effect clears row 0 and every
                    // isSelectAll flag, so row 0 no longer shows as checked.
                    if (!isChecked && adapter.data[position].second.isSelectAll) {
                        adapter.data[0].second.isSelect = false
                        for (pair in adapter.data) {
                            pair.second.isSelectAll = false
                        }
                    }
                }
                // A whole-list refresh is used because one tap on row 0 can change the flags of
                // every row.
                adapter.notifyDataSetChanged()
            }

            return@DefaultRecyclerAdapter ClassViewHolder(
                view,
                listener
            )

        })
    }

    private val sAdapter: DefaultRecyclerAdapter<Pair<SearchResult?, SelectStatus>> by lazy {
        DefaultRecyclerAdapter<Pair<SearchResult?, SelectStatus>>({ inflater, parent, _ ->
            val view = inflater.inflate(R.layout.item_choose_user, parent, false)
            // Same selection rules as the class list, but row 0 holds a null SearchResult instead
            // of a placeholder class.
            val listener: (Boolean, Int) -> Unit = dispatch@{ isChecked, position ->
                sAdapter.data[position].second.isSelect = isChecked
                if (position == 0) {
                    for (pair in sAdapter.data) {
                        pair.second.isSelectAll = isChecked
                    }
                } else {
                    if (!isChecked && sAdapter.data[position].second.isSelectAll) {
                        sAdapter.data[0].second.isSelect = false
                        for (pair in sAdapter.data) {
                            pair.second.isSelectAll = false
                        }
                    }
                }
                sAdapter.notifyDataSetChanged()
            }

            return@DefaultRecyclerAdapter StudentViewHolder(
                view,
                listener
            )

        })
    }

    companion object {
        private const val ARG_IS_CLASS = "ARG_IS_CLASS"
        /**
         * The default of true selects class mode, and initData reads this flag through
         * arguments!!, so the fragment needs to be built here.
         */
        fun newInstance(isClass: Boolean = true): ObjectFragment {
            val bundle = Bundle()
            bundle.putBoolean(ARG_IS_CLASS, isClass)
            val fragment = ObjectFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Created on first use in student mode; each successful result is appended after the null row
     * 0, and failures show the message as a toast.
     */
    private val manager by lazy {
        StudentsManager().also {
            it.success { students ->
                sAdapter.addAll(
                    students.map { Pair(it, SelectStatus(false, false)) }
                )
            }
            it.failure { _, msg ->
                XToast.danger(activity!!, msg)
            }
        }
    }

    override fun getLayoutId() = R.layout.layout_common_list

    override fun initData() {
        rvObject.layoutManager = LinearLayoutManager(activity)
        rvObject.addItemDecoration(Divider(activity!!, 16, 0, 32, 0))
        if (arguments!!.getBoolean(ARG_IS_CLASS)) {
            rvObject.adapter = adapter
            // The placeholder's empty classId is what lets getSelectClass drop it from the result.
            adapter.add(Pair(FClass("", "选择全部", false), SelectStatus(false, false)))
            adapter.addAll(
                UserManager.user!!.teacher!!.teachClazzs!!.map { Pair(it, SelectStatus(false, false)) }
            )
        } else {
            rvObject.adapter = sAdapter
            sAdapter.add(Pair(null, SelectStatus(false, false)))
            // Starts the student fetch, which fills the list through the manager's success
            // callback.
            refresh()
        }
    }

    private fun refresh() {
        manager.refresh()
    }

    private fun load() {
        manager.load()
    }


    fun getSelectClass(): List<FClass> {
        // A class counts as selected if either flag is set. For example, after tapping row 0 every
        // row has isSelectAll true, so all real classes are returned.
        return adapter.data.filter { it.first.classId != "" && (it.second.isSelect || it.second.isSelectAll) }
            .map { it.first }
    }
}
