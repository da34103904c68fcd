package com.zalnevia.teachers.model

/**
 * 需要在此处指定去哪些学生（$object）查看这条通告
 */
data class PublishNotice(var content: String, var `object`: String, var imgurl: String?, var send: String, var mode: String, var mustReply: String = "no", var replyContent: String?, var teacher: User)
