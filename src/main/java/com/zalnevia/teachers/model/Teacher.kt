/*
 * Two role flags with required subject and class lists; the grade and taught-class lists may be
 * null.
 */
package com.zalnevia.teachers.model

data class Teacher(
        val director: Boolean,
        val registrar: Boolean,
        val subjects: List<Subject>,
        val clazzs: List<FClass>,
        val grades: List<Grade>?,
        val teachClazzs: List<FClass>?
)
