package com.zalnevia.teachers.model

/**
 * 学生
 */
data class Student(val no           : String,
                   val relationship : String,
                   val parentsId    : String,
                   val expire       : Long,
                   val attendances  : List<Attendance>?)
