/*
 * Wraps a Notice with per-user yes/no flags and timestamps.
 */
package com.zalnevia.teachers.model

data class UNotice(
    val noticeId: String,
    val sms: String = "no",
    val push: String = "no",
    var read: String = "no",
    val sreplyTime: Long,
    val preplyTime: Long,
    val readTime: Long,
    val notice: Notice
) {
    /**
     * Any value other than exactly "yes" reads as unread.
     */
    val isRead: Boolean get() = read == "yes"
}
