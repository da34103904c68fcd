/*
 * Holds one member entry with id, name, a type string and optional initials, number and portrait,
 * and converts the type strings to integer codes and back. The two converters are near inverses,
 * except that both collapse every unknown value into the group case.
 */
package com.zalnevia.teachers.model

public data class NMember(
    val memberId: String,
    val name: String,
    val type: String,
    val initials: String?,
    val no: String?,
    val portrait: String?
) {

    companion object {

        const val TYPE_STUDENT: String = "student"
        const val TYPE_TEACHER: String = "teacher"
        const val TYPE_CLASS: String = "class"
        const val TYPE_GRADE: String = "grade"
        const val TYPE_GROUP: String = "group"

        /**
         * Student, teacher, class and grade map to 0 to 3; every other string, including "group",
         * an empty or misspelled type, falls through to 4.
         */
        fun type2Code(type: String): Int {
            return when(type) {
                TYPE_STUDENT -> {
                    0
                }
                TYPE_TEACHER -> {
                    1
                }
                TYPE_CLASS -> {
                    2
                }
                TYPE_GRADE -> {
                    3
                }
                else -> {
                    4
                }
            }
        }

        /**
         * Any code outside 0 to 3, such as -1 or 7, yields TYPE_GROUP, so type2Code then code2Type
         * turns an unknown type like "parent" into "group".
         */
        fun code2Type(code: Int): String {
            return when(code) {
                0 -> {
                    TYPE_STUDENT
                }
                1 -> {
                    TYPE_TEACHER
                }
                2 -> {
                    TYPE_CLASS
                }
                3 -> {
                    TYPE_GRADE
                }
                else -> {
                    TYPE_GROUP
                }
            }
        }
    }

}
