/*
 * Extends one class score with a User and optional SScore and SSDetail lists.
 */
package com.zalnevia.teachers.model

data class ClassScoreDetail(
        val score: CScore,
        val teachers: User?,
        val sscores: List<SScore>?,
        val ssdetails: List<SSDetail>?
)
