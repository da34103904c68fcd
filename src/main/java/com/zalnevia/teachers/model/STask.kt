package com.zalnevia.teachers.model

/**
 * 学生任务
 */
data class STask(val taskId     : String,
                 val status     : String,
                 val score      : String,
                 val opinion    : String?,
                 val submitTime : Long,
                 val reviseTime : Long,
                 val modifyTime : Long,
                 val read       : String,
                 val task       : Task,
                 val student    : User,
                 val contents   : List<STContent>) {
    /**
     * 完成任务
     */
    val isComplete: Boolean get() = status == "complete"
    /**
     * 需要修改任务
     */
    val isRevise: Boolean get() = status == "revise"

    /**
     * 修改任务
     */
    val isModify: Boolean get() = status == "modify"

}
