/*
 * Pairs a type string with an integer count, such as the entries in a home data counts list.
 */
package com.zalnevia.teachers.model

data class Count(
    val type: String,
    val count: Int
)
