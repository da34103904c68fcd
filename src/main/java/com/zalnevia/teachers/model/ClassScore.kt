/*
 * Groups per-class scores over a begin–end time span with optional analysis.
 */
package com.zalnevia.teachers.model

data class ClassScore (
        val cscores: List<CScore>?,
        val beginTime: Long,
        val endTime: Long,
        val analysis: String?
)
