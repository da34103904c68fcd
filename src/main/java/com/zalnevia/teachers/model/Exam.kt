/*
 * Describes an exam and derives display values from its raw string codes. The exam type and the
 * semester map to fixed Chinese labels, and the read field becomes a Boolean.
 */
package com.zalnevia.teachers.model

data class Exam(
    val examId: String,
    val beginTime: Long,
    val endTime: Long,
    val period: String,
    val semester: String? = "",
    val type: String? = "",
    val name: String,
    val subject: String,
    val updateTime: Long,
    val scoreTime: Long,
    val subjects: List<Subject>?,
    val read: String
) {
    val typeName: String
        get() {
            // An unknown code, a null, or the default empty string each gives an empty label,
            // never an exception.
            return when (type) {
                "final" -> "期末考试"
                "mock" -> "模拟考试"
                "unit" -> "单元考试"
                "month" -> "月考"
                "midterm" -> "期中考试"
                else -> ""
            }
        }

    val semesterName: String
        get() {
            // Only "last" and "next" are recognised; null or any other value yields an empty
            // string.
            return when (semester) {
                "last" -> "上学期"
                "next" -> "下学期"
                else -> ""
            }
        }

    /**
     * Only the exact string "yes" counts as read, so "Yes" or any other value is treated as
     * unread.
     */
    val isRead: Boolean
        get() = read == "yes"
}
