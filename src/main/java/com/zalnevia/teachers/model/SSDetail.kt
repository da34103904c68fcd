package com.zalnevia.teachers.model

/**
 * 学生成绩单，单个科目
 */
data class SSDetail(val subject: String, val score: Double = 0.0, val granking: Int = 0, val cranking: Int = 0, val student: User?)
