package com.zalnevia.teachers.model

/**
 * 学生考勤
 */
data class StudentAttendance(val attendances    : List<Attendance>?,
                             val dates          : List<Long>,
                             val beginTime      : Long,
                             val endTime        : Long,
                             val analysis       : String?,
                             val track          : String,
                             val tprompt        : String
)
