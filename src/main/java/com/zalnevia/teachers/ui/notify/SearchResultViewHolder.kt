/*
 * Binds one search result row, a member paired with its selection state, into the avatar, text and
 * checkbox views. Members typed student or teacher show a portrait and a name-number line, and any
 * other type shows only its name in the separate label. A checkbox click reports the holder's
 * adapter position and the new checked state to the listener it was built with, and bind sets the
 * checkbox back from the model.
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

class SearchResultViewHolder(itemView: View, private val listener: (Int, Boolean) -> Unit) : DataViewHolder<Pair<NMember, SelectStatus>>(itemView), View.OnClickListener {
    override fun onClick(v: View?) {
        // The position is NO_POSITION while the row is being removed or is not yet laid out, so
        // the click is dropped then and no list index is passed on.
        if (adapterPosition != RecyclerView.NO_POSITION) listener(adapterPosition, checkIsSelect.isChecked)
    }

    private val civAvatar by lazy { itemView.findViewById<CircleImageView>(R.id.civ_avatar) }
    private val tvStudentInfo by lazy { itemView.findViewById<TextView>(R.id.tv_student_info) }
    private val tvIsSelectAll by lazy { itemView.findViewById<TextView>(R.id.tv_select_all) }
    private val checkIsSelect by lazy { itemView.findViewById<CheckBox>(R.id.check_is_select) }

    init {
        checkIsSelect.setOnClickListener(this)
    }

    override fun bind(data: Pair<NMember, SelectStatus>, position: Int) {
        tvIsSelectAll.visibility = View.INVISIBLE
        // Runs for every type before the branch below, so a portrait still loads into the avatar
        // even when that view is about to be hidden.
        data.first.portrait?.apply {
            GlideApp.with(civAvatar.context)
                    .load(this)
                    .placeholder(R.mipmap.common_me_icon_addphotos)
                    .error(R.mipmap.common_me_icon_addphotos)
                    .into(civAvatar)
        }
        // Any type other than these two exact strings, including null, takes the name-only layout.
        if (data.first.type != "student" && data.first.type != "teacher") {
            tvIsSelectAll.visibility = View.VISIBLE
            tvIsSelectAll.text = data.first.name
            civAvatar.visibility = View.INVISIBLE
            tvStudentInfo.visibility = View.INVISIBLE
        } else {
            tvIsSelectAll.visibility = View.INVISIBLE
            civAvatar.visibility = View.VISIBLE
            tvStudentInfo.visibility = View.VISIBLE
            data.first.portrait?.apply {
                GlideApp.with(civAvatar.context)
                        .load(this)
                        .placeholder(R.mipmap.common_me_icon_addphotos)
                        .error(R.mipmap.common_me_icon_addphotos)
                        .into(civAvatar)
            } ?: run {
                // A recycled row must not keep the previous member's portrait.
                GlideApp.with(civAvatar.context).clear(civAvatar)
                civAvatar.setImageResource(R.mipmap.common_me_icon_addphotos)
            }
            // A member named Ann with number 17 shows as Ann-17.
            tvStudentInfo.text = "${data.first.name}-${data.first.no}"
        }
        // Needed because holders are reused: without it a recycled row would keep the tick from
        // whichever member it showed before.
        checkIsSelect.isChecked = data.second.isSelect
    }
}
