/*
 * Binds one UNotice to a row of a notice list and reports taps on the row's card view to a
 * callback as the adapter position. The views are looked up lazily on first use and then reused
 * each time a recycled holder is rebound. bind picks the sender avatar, name, subject and title
 * from notice.type: "teacher" uses the notice's own teacher, "own" uses the logged-in user from
 * UserManager, and "school" and any other type get a fixed icon and label. Every view bind touches
 * is set on each call, so a recycled row does not keep state from an earlier notice.
 */
package com.zalnevia.teachers.ui.notify

import android.support.v7.widget.RecyclerView
import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.zalnevia.core.loader.GlideApp
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.UNotice
import com.zalnevia.teachers.network.manager.UserManager
import com.zalnevia.widget.CircleImageView
import com.zalnevia.widget.refresh.DataViewHolder

/**
 * 通知ViewHolder
 */
class NoticeViewHolder(itemView: View, private val listener: (Int) -> Unit) :
    DataViewHolder<UNotice>(itemView), View.OnClickListener {
    /**
     * The holder is its own click listener, attached to the cv_notice child only, so taps
     * elsewhere in the row do not reach the callback.
     */
    init {
        itemView.findViewById<View>(R.id.cv_notice).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // adapterPosition is -1 (NO_POSITION) while the item is being removed or not yet laid out;
        // such a tap is dropped.
        if (adapterPosition != RecyclerView.NO_POSITION) listener.invoke(adapterPosition)
    }

    /**
     * Each lazy field calls findViewById the first time bind reads it and caches the result for
     * the holder's lifetime.
     */
    private val tvDate: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_notify_time)
    }
    private val civAvatar: CircleImageView by lazy {
        itemView.findViewById<CircleImageView>(R.id.civ_avatar)
    }
    private val tvUserName: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_user_name)
    }
    private val tvSubject: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_subject)
    }
    private val tvTeacherTitle: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_teacher_title)
    }
    private val tvReplyStatus: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_reply_status)
    }
    private val tvNotifyContent: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_notify_content)
    }
    private val vReadBadge: View by lazy {
        itemView.findViewById<View>(R.id.v_read_badge)
    }

    @SuppressLint("SetTextI18n")
    override fun bind(data: UNotice, position: Int) {
        tvDate.text = dateFormat(data.notice.noticeTime, "yyyy/MM/dd HH:mm", true)
        //通知人
        if (data.notice.type == "teacher" || data.notice.type == "own") {
            // Subject and title start visible only for the two sender types that fill them, and
            // start hidden for all others; the branches below may hide them again.
            tvSubject.visibility = View.VISIBLE
            tvTeacherTitle.visibility = View.VISIBLE
        } else {
            tvSubject.visibility = View.INVISIBLE
            tvTeacherTitle.visibility = View.INVISIBLE
        }
        when (data.notice.type) {
            "teacher" -> {
                if (data.notice.teacher == null) {
                    // The fallback is written into the notice object itself, so later binds of the
                    // same data skip it; the lines below need the teacher to be non-null.
                    data.notice.teacher = UserManager.user
                }
                GlideApp.with(civAvatar.context).load(data.notice.teacher!!.portrait)
                    .placeholder(R.mipmap.me_icon_camera02)
                    .error(R.mipmap.me_icon_camera02).into(civAvatar)
                tvUserName.text = data.notice.teacher!!.name
                //学科
                if (data.notice.teacher?.teacher?.subjects != null && data.notice.teacher!!.teacher!!.subjects.isNotEmpty()) {
                    // Only the first subject is shown: with subjects [A, B] the label reads A.
                    tvSubject.text = data.notice.teacher!!.teacher!!.subjects[0].name
                    tvSubject.visibility = View.VISIBLE
                } else {
                    tvSubject.visibility = View.INVISIBLE
                }
                //是否是班主任
                if (data.notice.teacher!!.teacher!!.director) {
                    // The director label takes precedence, so a teacher who is both director and
                    // registrar gets this text.
                    tvTeacherTitle.text = "班主任"
                } else {
                    //是否是年段长
                    if (data.notice.teacher!!.teacher!!.registrar) {
                        tvTeacherTitle.text = "年段长"
                    } else {
                        tvTeacherTitle.visibility = View.INVISIBLE
                    }
                }
            }
            "school" -> {
                civAvatar.setImageResource(R.mipmap.message_icon_school)
                tvUserName.text = "学校"
            }
            "own" -> {
                civAvatar.setImageResource(R.mipmap.message_icon_me)
                // The name is cleared rather than left alone, so a recycled row does not keep a
                // previous sender's name.
                tvUserName.text = ""
                //学科
                if (UserManager.user?.teacher?.subjects != null && UserManager.user!!.teacher!!.subjects.isNotEmpty()) {
                    tvSubject.text = UserManager.user!!.teacher!!.subjects[0].name
                    tvSubject.visibility = View.VISIBLE
                } else {
                    tvSubject.visibility = View.INVISIBLE
                }
                //是否是班主任
                if (UserManager.user!!.teacher!!.director) {
                    tvTeacherTitle.text = "班主任"
                } else {
                    //是否是年段长
                    if (UserManager.user!!.teacher!!.registrar) {
                        tvTeacherTitle.text = "年段长"
                    } else {
                        tvTeacherTitle.visibility = View.INVISIBLE
                    }
                }
            }
            else -> {
                civAvatar.setImageResource(R.mipmap.message_icon_platform)
                tvUserName.text = "平台通知"
            }
        }

        //必回复
        if (data.notice.mustReply != "yes" || data.notice.read == 1) {
            // The reply tag shows only when mustReply is exactly "yes" and notice.read is not 1;
            // for example, "yes" with read 0 shows it and "yes" with read 1 hides it.
            tvReplyStatus.visibility = View.INVISIBLE
        } else {
            tvReplyStatus.visibility = View.VISIBLE
        }

        //是否已读
        if (data.isRead) {
            // The badge follows data.isRead, a separate field from the notice.read used for the
            // reply tag, so the two can disagree.
            vReadBadge.visibility = View.INVISIBLE
        } else {
            vReadBadge.visibility = View.VISIBLE
        }

        tvNotifyContent.text = data.notice.content
    }

}
