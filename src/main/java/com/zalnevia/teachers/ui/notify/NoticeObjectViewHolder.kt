/*
 * Renders one row of the notice-recipient list and reports checkbox taps to the fragment through
 * listener. bind picks one of three layouts from the member. The checkbox shows checked when
 * isSelect or isSelectAll is set, so a tap lasts past rebinding only if the fragment updates those
 * flags and refreshes the adapter.
 */
package com.zalnevia.teachers.ui.notify

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.zalnevia.core.loader.GlideApp
import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.NMember
import com.zalnevia.teachers.model.SelectStatus
import com.zalnevia.widget.CircleImageView
import com.zalnevia.widget.refresh.DataViewHolder

/**
 * 通知对象列表ViewHolder
 */
class NoticeObjectViewHolder(itemView: View, private val listener: (position: Int, isSelected: Boolean) -> Unit) : DataViewHolder<Pair<NMember, SelectStatus>>(itemView), View.OnClickListener {

    private val civAvatar: CircleImageView by lazy {
        itemView.findViewById<CircleImageView>(R.id.civ_avatar)
    }

    private val tvStudentInfo: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_student_info)
    }

    private val tvIsSelectAll: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_select_all)
    }

    private val checkIsSelect: CheckBox by lazy {
        itemView.findViewById<CheckBox>(R.id.check_is_select)
    }

    /**
     * Touching checkIsSelect here runs its lazy view lookup at construction.
     */
    init{
        checkIsSelect.setOnClickListener(this)
    }

    /**
     * The select-all row (id "0") and members whose type is neither student nor teacher both show
     * only the name in tvIsSelectAll. Student and teacher rows show the avatar and "name-no" text
     * instead.
     */
    override fun bind(data: Pair<NMember, SelectStatus>, position: Int) {
        if (data.first.memberId == "0") {
            tvIsSelectAll.visibility = View.VISIBLE
            tvIsSelectAll.text = data.first.name
            civAvatar.visibility = View.INVISIBLE
            tvStudentInfo.visibility = View.INVISIBLE
        } else if (data.first.type == "student" || data.first.type == "teacher") {
            tvIsSelectAll.visibility = View.INVISIBLE
            civAvatar.visibility = View.VISIBLE
            tvStudentInfo.visibility = View.VISIBLE
            if (data.first.portrait != null) {
                GlideApp.with(civAvatar.context).load(data.first.portrait!!)
                        .placeholder(R.mipmap.common_me_icon_addphotos)
                        .error(R.mipmap.common_me_icon_addphotos).into(civAvatar)
            } else {
                // A recycled row must not keep the previous member's portrait.
                GlideApp.with(civAvatar.context).clear(civAvatar)
                civAvatar.setImageResource(R.mipmap.common_me_icon_addphotos)
            }
            tvStudentInfo.text = data.first.name + "-" + data.first.no
        } else {
            tvIsSelectAll.visibility = View.VISIBLE
            tvIsSelectAll.text = data.first.name
            civAvatar.visibility = View.INVISIBLE
            tvStudentInfo.visibility = View.INVISIBLE
        }
        checkIsSelect.isChecked = data.second.isSelect || data.second.isSelectAll
    }

    override fun onClick(v: View?) {
        // A CheckBox toggles itself before its click listener runs, so isChecked is already the
        // new state. NO_POSITION, for example while the row is being removed, drops the tap.
        if (adapterPosition != RecyclerView.NO_POSITION) listener(adapterPosition,checkIsSelect.isChecked)
    }
}
