/*
 * Holds one task with its teacher, class, contents and counts in read-only properties, and derives
 * two display values from raw fields. The subject icon is a drawable resource picked from the
 * subject name's leading character, and the online flag comes from a string field. Both are
 * getters, so they are worked out again on each read rather than stored.
 */
package com.zalnevia.teachers.model

import com.zalnevia.teachers.R

data class Task(
        val taskId: String,
        val name: String,
        val time: Long,
        val deadline: Long, // 截止时间
        val subjectId: String?, // 科目ID
        val subject: String?, // 科目名称
        val classes: String?, // 班级名称
        val correct: String, // 批改类型
        val score: Int, // 总分
        val clazz: FClass?, // 班级
        val teacher: User, // 老师
        val online: String = "no", // 在线作业
        val contents: List<TContent>, // 作业内容
        val counts: TCount?, // 统计数字
        val editable: Boolean = true,
        val grade: Grade?
) {

    /**
     * Branches are tested in order and the first match wins, so a name that fits several tests
     * gets the earliest one.
     */
    val subjectIcon: Int get() {
        // This fallback stays when subject is null or no branch matches; the branches use 01 to 09
        // and 11 to 18.
        var icon = R.mipmap.common_hone_icon_subject_big10
        if (null != subject) if(subject.startsWith("语")) {
            icon = R.mipmap.common_hone_icon_subject_big01
        }
        else if(subject.startsWith("政")) {
            icon = R.mipmap.common_hone_icon_subject_big02
        }
        else if(subject.startsWith("数")) {
            icon = R.mipmap.common_hone_icon_subject_big03
        }
        else if(subject.startsWith("历")) {
            icon = R.mipmap.common_hone_icon_subject_big04
        }
        else if(subject.startsWith("英")) {
            icon = R.mipmap.common_hone_icon_subject_big05
        }
        else if(subject.startsWith("体")) {
            icon = R.mipmap.common_hone_icon_subject_big06
        }
        else if(subject.startsWith("物")) {
            icon = R.mipmap.common_hone_icon_subject_big07
        }
        else if(subject.startsWith("劳")) {
            icon = R.mipmap.common_hone_icon_subject_big08
        }
        else if(subject.startsWith("地")) {
            icon = R.mipmap.common_hone_icon_subject_big09
        }
        else if(subject.startsWith("生")) {
            icon = R.mipmap.common_hone_icon_subject_big11
        }
        else if(subject.startsWith("美")) {
            icon = R.mipmap.common_hone_icon_subject_big12
        }
        else if(subject.contains("德")) {
            icon = R.mipmap.common_hone_icon_subject_big13
        }
        else if(subject.startsWith("法")) {
            icon = R.mipmap.common_hone_icon_subject_big14
        }
        else if(subject.startsWith("科")) {
            icon = R.mipmap.common_hone_icon_subject_big15
        }
        else if(subject.startsWith("化")) {
            icon = R.mipmap.common_hone_icon_subject_big16
        }
        else if(subject.startsWith("健")) {
            icon = R.mipmap.common_hone_icon_subject_big17
        }
        else if(subject.startsWith("音")) {
            icon = R.mipmap.common_hone_icon_subject_big18
        }
        return icon
    }

    /**
     * Only the exact string "yes" gives true; the default "no" and values such as "YES" give
     * false.
     */
    val isOnline: Boolean get() = online == "yes"
}
