/*
 * Bundles two nullable task lists, a begin and end time, and nullable analysis text.
 */
package com.zalnevia.teachers.model

data class TaskList(
        val stasks: List<STask>?,
        val tasks: List<Task>?,
        val beginTime: Long,
        val endTime: Long,
        val analysis: String?
)
