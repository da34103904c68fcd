/*
 * Identifies a grade by its id and display name.
 */
package com.zalnevia.teachers.model

data class Grade(
    val gradeId: String,
    val name: String
)
