/*
 * Mutable notice record annotated for Gson, whose JSON key "object" maps to obj. assign refreshes
 * an existing instance from another, and getNotifyType turns type into a display label.
 */
package com.zalnevia.teachers.model

import com.google.gson.annotations.SerializedName

/**
 * type has no default, so every construction must supply it; mustReply and timing are string flags
 * defaulting to "no".
 */
data class Notice(
    var noticeId: String = "",
    var content: String = "",
    @SerializedName("object")
    var obj: String = "",
    var send: String? = "",
    var mode: String? = "",
    var mustReply: String = "no",
    var replyContent: String? = "",
    var signature: String = "",
    var timing: String = "no",
    var sendTime: Long = 0,
    var noticeTime: Long = 0,
    // 通知类型，teacher-教师通知，school-学校通知，platform-平台通知
    var type: String,
    var read: Int = 0,
    var teacher: User? = null,
    // 是否是跳转H5页
    var page: Boolean = false,
    // 跳转url
    var url: String = ""
) {

    /**
     * Overwrites all sixteen properties in place, so holders of this same instance see the other
     * notice's values without swapping the reference.
     */
    fun assign(notice: Notice) {
        this.noticeId = notice.noticeId
        this.content = notice.content
        this.obj = notice.obj
        this.send = notice.send
        this.mode = notice.mode
        this.mustReply = notice.mustReply
        this.replyContent = notice.replyContent
        this.signature = notice.signature
        this.timing = notice.timing
        this.sendTime = notice.sendTime
        this.noticeTime = notice.noticeTime
        this.type = notice.type
        this.read = notice.read
        this.teacher = notice.teacher
        this.page = notice.page
        this.url = notice.url
    }

    /**
     * Only teacher, school and platform get their own labels; any other type, including an empty
     * one, is labelled as the user's own published notice.
     */
    fun getNotifyType(): String {
        return when(type) {
            "teacher" -> {
                "教师通知"
            }
            "school" -> {
                "学校通知"
            }
            "platform" -> {
                "平台通知"
            }
            else -> {
                "我发布的通知"
            }
        }
    }
}
