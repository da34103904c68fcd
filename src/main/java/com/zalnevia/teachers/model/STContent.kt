/*
 * Holds message content, a duration defaulting to zero, and a type string tested below.
 */
package com.zalnevia.teachers.model

/**
 * 消息内容，按 type 区分文本、文字、图片和语音
 */
data class STContent(val content: String, val duration: Int = 0, val type: String) : Content(){

    /**
     * Case-sensitive match; unlisted types fail all four checks.
     */
    fun isText():Boolean{
        return type == "text"
    }

    fun isWord():Boolean{
        return type == "word"
    }

    fun isImage():Boolean{
        return type == "image"
    }

    fun isVoice():Boolean{
        return type == "voice"
    }
}
