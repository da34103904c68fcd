/*
 * Groups attendance, task, banner and count lists for one screen, and any of these lists may be
 * null.
 */
package com.zalnevia.teachers.model

data class HomeData(
    val attendances: List<Attendance>?,
    val tasks: List<Task>?,
    val banners: List<Banner>?,
    val counts: List<Count>?
)
