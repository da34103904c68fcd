/*
 * Records one absence span with its hours and note, and maps its attendance code to a display
 * label.
 */
package com.zalnevia.teachers.model

data class Absence(
        val attendance : String,
        val beginTime:Long,
        val endTime:Long,
        val hour:Int,
        val descri:String
) {
    fun getAttendanceText():String {
        // Only four codes have labels; any other value, including an empty one, yields an empty
        // string.
        return when (attendance) {
            "sick" ->  "病假"
            "leave" -> "事假"
            "other" -> "其他"
            "absenteeism" -> "旷课"
            else -> ""
        }
    }
}
