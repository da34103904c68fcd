package com.zalnevia.teachers.model

//系统时间
data class SystemClock(
    val currentTime: Long
)
