/*
 * Pairs a message list that may be null with an optional time range.
 */
package com.zalnevia.teachers.model

data class MessageList (val messages: List<Message>?,
                        val beginTime: Long?,
                        val endTime : Long?)
