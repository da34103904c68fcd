/*
 * Wraps a non-null list of User entries held under the name students.
 */
package com.zalnevia.teachers.model

public data class Parents(

    val students: List<User>
)
