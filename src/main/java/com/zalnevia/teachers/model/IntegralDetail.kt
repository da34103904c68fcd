/*
 * Holds a list of integral entries along with a time range, a url and an optional total.
 */
package com.zalnevia.teachers.model

/**
 * Both the entry list and the integral total may be null.
 */
data class IntegralDetail(val integrals: List<Integral>?,
                          val beginTime: Long,
                          val endTime: Long,
                          val url:String,
                          val integral: Int?)
