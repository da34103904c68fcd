package com.zalnevia.teachers.model

/**
 * 学生成绩单，统筹信息
 */
data class SScore(val total: Double, val average: Double, val granking: Int,
                  val cranking: Int, val updateTime: Long,
                  val student: User, val exam: Exam, val details: List<SSDetail>)
