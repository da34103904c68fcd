/*
 * Holds four status counts, each defaulting to zero, and lists them as labelled pairs.
 */
package com.zalnevia.teachers.model

data class TCount(
    val unsubmit: Int = 0,
    val modify: Int = 0,
    val revise: Int = 0,
    val complete: Int = 0
){
    /**
     * The returned list always has four pairs, in the order unsubmit, modify, revise, complete.
     */
    fun toPair(): List<Pair<String,Int>> {
        return arrayListOf("待提交" to unsubmit,
        "待批改" to modify,
        "待订正" to revise,
        "已完成" to complete)
    }

}
