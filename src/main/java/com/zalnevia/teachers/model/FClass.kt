/*
 * Identifies a class by id and name, with a flag marking it as directed.
 */
package com.zalnevia.teachers.model

data class FClass(
    val classId: String,
    val name: String,
    val director: Boolean
)
