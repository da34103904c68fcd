package com.zalnevia.teachers.model

//科目
data class Subject(
    val subjectId: String,
    val name: String,
    //是否是进入了科目
    var enter: Boolean
)
