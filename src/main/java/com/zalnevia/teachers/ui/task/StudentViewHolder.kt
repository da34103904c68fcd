/*
 * Binds one row of a student-selection list: either a student with avatar and "name - no" text, or
 * a select-all row with only its label. Both kinds of row share one checkbox. A tap on the
 * checkbox passes the box's new checked state and the row's adapter position to the listener. The
 * holder keeps no selection state, so the caller must update the data and rebind.
 */
package com.zalnevia.teachers.ui.task

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.zalnevia.core.loader.GlideApp
import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.SearchResult
import com.zalnevia.teachers.model.SelectStatus
import com.zalnevia.widget.CircleImageView
import com.zalnevia.widget.refresh.DataViewHolder

class StudentViewHolder(itemView: View, private val listener: (checkStatus: Boolean, position: Int) -> Unit) : DataViewHolder<Pair<SearchResult?, SelectStatus>>(itemView), View.OnClickListener{

    private val civAvatar by lazy {
        itemView.findViewById<CircleImageView>(R.id.civ_avatar)
    }

    private val tvStudentInfo by lazy {
        itemView.findViewById<TextView>(R.id.tv_student_info)
    }

    private val tvIsSelectAll by lazy {
        itemView.findViewById<TextView>(R.id.tv_select_all)
    }

    private val checkIsSelect by lazy {
        itemView.findViewById<CheckBox>(R.id.check_is_select)
    }

    /**
     * Reading the lazy checkbox here forces its view lookup when the holder is built.
     */
    init {
        checkIsSelect.setOnClickListener(this)
    }

    override fun bind(data: Pair<SearchResult?, SelectStatus>, position: Int) {
        val resultData =data.first
        // A missing search result marks the "select all" row
        if (resultData != null) {
            GlideApp.with(civAvatar.context).load(resultData.portrait)
                    .placeholder(R.mipmap.common_me_icon_addphotos)
                    .error(R.mipmap.common_me_icon_addphotos).into(civAvatar)

            tvStudentInfo.text = "${resultData.name} - ${resultData.no}"

            // INVISIBLE, not GONE, so hidden views keep their layout space and both row kinds keep
            // the same shape.
            tvIsSelectAll.visibility = View.INVISIBLE

            civAvatar.visibility = View.VISIBLE

            tvStudentInfo.visibility = View.VISIBLE
        } else {
            tvIsSelectAll.visibility = View.VISIBLE

            civAvatar.visibility = View.INVISIBLE

            tvStudentInfo.visibility = View.INVISIBLE
        }
        // The box is checked if either the row itself or select-all is set.
        checkIsSelect.isChecked = data.second.isSelect || data.second.isSelectAll
    }

    override fun onClick(v: View?) {
        // The CheckBox has already toggled when this runs, so isChecked is the new state.
        // NO_POSITION, seen while the row is being removed, skips the callback.
        if (adapterPosition != RecyclerView.NO_POSITION) listener.invoke(checkIsSelect.isChecked,adapterPosition)
    }
}
