/*
 * Carries a nullable list of UNotice entries with beginTime and endTime bounds.
 */
package com.zalnevia.teachers.model

public data class NoticeList(

    val notices: List<UNotice>?,
    val beginTime: Long,
    val endTime: Long
)
