/*
 * Pairs a class and an exam with the class average and enter flag.
 */
package com.zalnevia.teachers.model

data class CScore(
        val clazz: FClass,
        val exam: Exam,
        val average: Double,
        val enter: Boolean
)
