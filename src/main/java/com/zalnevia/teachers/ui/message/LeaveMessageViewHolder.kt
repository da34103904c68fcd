/*
 * Binds a Message into the item_leave_message row and reports taps by adapter position through the
 * listener that the list screen passes in. The views are looked up lazily, on the first bind.
 */
package com.zalnevia.teachers.ui.message

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.Message
import com.zalnevia.widget.refresh.DataViewHolder

/**
 * One parents' message in the list: sender, time, content, and a dot while it is unread.
 */
class LeaveMessageViewHolder(
    itemView: View,
    private val listener: (Int) -> Unit
) : DataViewHolder<Message>(itemView) {

    private val vUnreadBadge by lazy { itemView.findViewById<View>(R.id.v_unread_badge) }
    private val tvMessageFrom by lazy { itemView.findViewById<TextView>(R.id.tv_message_from) }
    private val tvMessageDate by lazy { itemView.findViewById<TextView>(R.id.tv_message_date) }
    private val tvMessageContent by lazy { itemView.findViewById<TextView>(R.id.tv_message_content) }

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // NO_POSITION means the row is being removed or laid out again, so the tap is dropped
        // instead of passing an index that may not exist.
        if (adapterPosition != RecyclerView.NO_POSITION) listener(adapterPosition)
    }

    override fun bind(data: Message, position: Int) {
        // INVISIBLE keeps the badge's space, unlike GONE, so the row does not shift when a message
        // becomes read.
        vUnreadBadge.visibility = if (data.isRead()) View.INVISIBLE else View.VISIBLE
        tvMessageFrom.text = data.parents.name
        // Shows the full date with the year, unlike the replies, which use MM/dd HH:mm.
        tvMessageDate.text = data.createTime.dateFormat("yyyy/MM/dd HH:mm")
        tvMessageContent.text = data.content
    }
}
