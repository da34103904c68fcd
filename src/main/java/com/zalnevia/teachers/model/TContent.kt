package com.zalnevia.teachers.model

//教师消息内容
data class TContent(
    val content: String,
    //"text" - 文字, "image" - 图片, "voice" - 语音, "word" - 口语语音
    val type: String,
    var duration: Int = 0,
    var isPlaying: Boolean = false
) : Content() {
    /**
     * Exact, case-sensitive match on type; an unlisted type leaves all four flags false.
     */
    val isText: Boolean
        get() = type == "text"
    val isImage: Boolean
        get() = type == "image"
    val isVoice: Boolean
        get() = type == "voice"
    val isWord: Boolean
        get() = type == "word"
}
