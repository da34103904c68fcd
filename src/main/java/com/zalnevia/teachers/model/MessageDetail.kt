/*
 * Pairs one message that may be null with an optional time range.
 */
package com.zalnevia.teachers.model

data class MessageDetail (val message: Message?,
                          val beginTime: Long?,
                          val endTime : Long?)
