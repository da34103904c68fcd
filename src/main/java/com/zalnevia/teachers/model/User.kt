/*
 * Holds a user's profile, token and USet settings, with nullable Teacher, Parents and Student
 * records.
 */
package com.zalnevia.teachers.model

data class User(
    val userId: String,
    val name: String,

    var portrait: String,
    val type: String,
    val token: String,
    var integral: Int,

    val teacher: Teacher?,
    val parents: Parents?,
    val student: Student?,

    val set: USet
)
