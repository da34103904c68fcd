package com.zalnevia.teachers.model

/**
 * Flags are strings: the setters write only "yes" or "no", and any other value reads as off.
 */
data class USet(
    var attendance: String, //考勤提醒，开关（ yes, no）
    var task: String,       //任务提醒，开关（ yes, no）
    var message: String     //消息提醒，开关（ yes, no）
) {
    var isMessageNotify: Boolean get() = message == "yes"
    set(isOn) {
        message = if (isOn) "yes" else "no"
    }

    var isTaskNotify: Boolean get() = task == "yes"
    set(isOn) {
        task = if (isOn) "yes" else "no"
    }
}
