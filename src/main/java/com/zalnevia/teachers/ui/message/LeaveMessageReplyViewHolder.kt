package com.zalnevia.teachers.ui.message

import android.view.View
import android.widget.TextView
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.MReply
import com.zalnevia.teachers.model.User
import com.zalnevia.widget.refresh.DataViewHolder

/**
 * One reply under a parents' message. The Pair holds the reply and the parents who sent the
 * message; utype tells whether the teacher or those parents wrote the reply.
 */
class LeaveMessageReplyViewHolder(itemView: View) : DataViewHolder<Pair<MReply, User>>(itemView) {

    private val tvReplyFrom by lazy { itemView.findViewById<TextView>(R.id.tv_reply_from) }
    private val tvReplyDate by lazy { itemView.findViewById<TextView>(R.id.tv_reply_date) }
    private val tvReplyContent by lazy { itemView.findViewById<TextView>(R.id.tv_reply_content) }

    override fun bind(data: Pair<MReply, User>, position: Int) {
        tvReplyFrom.text = if (data.first.utype == "teacher") "我" else data.second.name
        tvReplyDate.text = data.first.createTime.dateFormat("MM/dd HH:mm")
        tvReplyContent.text = data.first.content
    }

    override fun onClick(v: View?) {
    }
}
