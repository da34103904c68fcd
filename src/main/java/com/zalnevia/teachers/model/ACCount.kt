/*
 * Holds one attendance tally for a class and grade, with one count per status; toPair turns those
 * counts into label and count pairs in a fixed order.
 */
package com.zalnevia.teachers.model

data class ACCount(
        val countId: String,
        val date: Long,
        val normal: Int,
        val late: Int,
        val early: Int,
        val sick: Int,
        val leave: Int,
        val absenteeism: Int,
        val other: Int,
        val punch: Int,
        val clazz: FClass,
        val grade: Grade
) {
    /**
     * Convert to pair list.
     */
    fun toPair(): MutableList<Pair<String, Int>> {
        // Each call builds a new mutable list of eight pairs, from normal to punch, so callers can
        // change it without touching this object.
        val list = mutableListOf<Pair<String, Int>>()
        list.add("正常" to normal)
        list.add("迟到" to late)
        list.add("早退" to early)
        list.add("病假" to sick)
        list.add("事假" to leave)
        list.add("旷课" to absenteeism)
        list.add("其他" to other)
        list.add("未打卡" to punch)
        return list
    }
}
