/*
 * Holds one message with its parent sender, teacher accepter, replies and read state, and the read
 * state is kept as a string.
 */
package com.zalnevia.teachers.model

data class Message(val msgId: String,
                   val content: String,
                   val `object`: String, //消息类别
                   val createTime: Long,
                   var read: Int,
                   var isread: String = "yes", //是否已读
                   val parents: User,//家长
                   val accepter: User, //老师
                   val replys: List<MReply>?) {
    /**
     * Only the exact string yes counts as read, and since isread defaults to yes, a new message
     * counts as read unless another value is given.
     */
    fun isRead(): Boolean{
        return isread == "yes"
    }
}
