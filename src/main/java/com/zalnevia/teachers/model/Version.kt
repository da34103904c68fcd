/*
 * Describes an app release; its type decides whether an upgrade is offered or forced.
 */
package com.zalnevia.teachers.model

/**
 * APP版本
 */
data class Version(
    //版本名称
    val version: String = "",
    //版本升级内容
    val content: String = "",
    //版本大小
    val size: String = "",
    //app升级地址
    val url: String = "",
    //版本升级：不升级（none），可选升级（optional），强制升级（mandatory）
    val type: String = "none",
    val createTime: Long = 0
) {
    /**
     * Any type but "none", including unknown values, means an upgrade exists.
     */
    val isNewVersion: Boolean get() = type != "none"

    val isMandatory: Boolean get() = type == "mandatory"
}
