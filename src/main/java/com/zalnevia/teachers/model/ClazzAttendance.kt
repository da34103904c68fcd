/*
 * Holds an optional list of users together with a begin time and an end time, both stored as Long
 * values.
 */
package com.zalnevia.teachers.model

data class ClazzAttendance(
    val users: List<User>?,
    val beginTime: Long,
    val endTime: Long
)
