/*
 * Holds one reply's text, its sender type and its creation time.
 */
package com.zalnevia.teachers.model

data class MReply(val content:String,
                  val utype: String, //发送人类型
                  val createTime: Long)
