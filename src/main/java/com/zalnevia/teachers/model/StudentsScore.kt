package com.zalnevia.teachers.model

//学生成绩
data class StudentsScore(
    val sscores: List<SScore>?,
    val beginTime: Long,
    val endTime: Long,
    val analysis: String?
)
