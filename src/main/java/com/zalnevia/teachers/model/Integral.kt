package com.zalnevia.teachers.model

/**
 * 积分
 */
data class Integral(val amount: String,
                   val type: String,
                   val operate : String,
                   val createTime : Long)
