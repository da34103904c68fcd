/*
 * Holds one attendance record for a class, period and date, with raw string codes for the period,
 * punch state, status and read flag. Each computed property maps one of these codes to a Chinese
 * display label or a Boolean every time it is read. Nothing derived is stored, so the labels
 * always match the constructor values.
 */
package com.zalnevia.teachers.model

data class Attendance(
        val attendanceId: String, //考勤id
        val date: Long, //日期
        val updateTime: Long, //更新时间
        /**
         * morningGo：上午上学，
        morningAfter：上午放学，
        afternoonGo：下午上学，
        afternoonAfter：下午放学，
        nightGo：晚上上学，
        nightAfter：晚上放学
         */
        val period: String,
        val classId: String, //班级id
        val punchTime: Long, //打卡时间
        val punch: String, // punch:未打卡 punched:已打卡
        /**
         * normal：正常，
         * leave：事假，
         * sick：病假，
         * late：迟到，
         * early：早退，
         * other：其他，
         * absenteeism：旷课
         */
        val attendance: String?,
        val read: String, // yes:已阅
        val absence: Absence?, // 缺勤
        val student: User?, // 学生
        val ccounts: List<ACCount>?
) {
    /**
     * Any code outside the six listed, including ones with different letter case, gives an empty
     * label rather than an error.
     */
    val periodName: String
        get () = when(period) {
            "morningGo" -> "上午上学"
            "morningAfter" -> "上午放学"
            "afternoonGo" -> "下午上学"
            "afternoonAfter" -> "下午放学"
            "nightGo" -> "晚上上学"
            "nightAfter" -> "晚上放学"
            else -> ""
        }

    val punchText: String
        get() = when(punch) {
            "punch" -> "未打卡"
            "punched" -> "已打卡"
            else -> ""
        }

    val isNormal: Boolean
        get() = this.attendance == "normal"

    /**
     * A null attendance falls to the else branch and shows as an empty string; isNormal is
     * likewise false for null.
     */
    val attendanceText: String
        get() = when(attendance) {
            "normal" -> "正常"
            "leave" -> "事假"
            "sick" -> "病假"
            "late" -> "迟到"
            "early" -> "早退"
            "other" -> "其他"
            "absenteeism" -> "旷课"
            else -> ""
        }

    /**
     * Case-sensitive exact match, so any other value counts as unread.
     */
    val isRead: Boolean
        get() = this.read == "yes"
}
