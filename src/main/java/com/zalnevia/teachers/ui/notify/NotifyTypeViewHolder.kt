/*
 * Fills a list row from one Notice: an icon chosen by the type string, the type label, the
 * content, a formatted time and an unread badge. The whole row is the click target, and a tap
 * hands the holder's current adapter position to the listener the adapter passed in.
 */
package com.zalnevia.teachers.ui.notify

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.Notice
import com.zalnevia.widget.refresh.DataViewHolder

/**
 * 通知类型ViewHolder: one row per notice type, with its latest notice and its unread count.
 */
class NotifyTypeViewHolder(itemView: View, private val listener: (Int) -> Unit) :
    DataViewHolder<Notice>(itemView), View.OnClickListener {

    private val ivTypeIcon by lazy { itemView.findViewById<ImageView>(R.id.iv_notify_type_icon) }
    private val tvType by lazy { itemView.findViewById<TextView>(R.id.tv_notify_type) }
    private val tvTime by lazy { itemView.findViewById<TextView>(R.id.tv_notify_time) }
    private val tvContent by lazy { itemView.findViewById<TextView>(R.id.tv_notify_content) }
    private val tvUnread by lazy { itemView.findViewById<TextView>(R.id.tv_unread_count) }

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // NO_POSITION comes while the item is being removed or the list is being rebuilt; such
        // taps are dropped rather than reporting -1 to the listener.
        if (adapterPosition != RecyclerView.NO_POSITION) listener.invoke(adapterPosition)
    }

    override fun bind(data: Notice, position: Int) {
        ivTypeIcon.setImageResource(
            when (data.type) {
                "own" -> R.mipmap.message_icon_me
                "school" -> R.mipmap.message_icon_school
                "teacher" -> R.mipmap.message_icon_teacher
                else -> R.mipmap.message_icon_platform
            }
        )
        tvType.text = data.getNotifyType()
        tvContent.text = data.content
        // The placeholder rows have no time yet.
        tvTime.text = if (data.noticeTime > 0) dateFormat(data.noticeTime, "yyyy/MM/dd HH:mm", true) else ""
        // The badge shows the count, so 5 reads "5" and 150 reads "99+"; zero or less hides it,
        // and the else branch matters because a recycled row keeps its old visibility.
        if (data.read > 0) {
            tvUnread.visibility = View.VISIBLE
            tvUnread.text = if (data.read > 99) "99+" else data.read.toString()
        } else {
            tvUnread.visibility = View.GONE
        }
    }
}
