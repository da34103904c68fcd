/*
 * Holds a recorded voice clip's path and length, with a mutable playing flag.
 */
package com.zalnevia.teachers.ui.task

data class VoiceRecord(val path: String, val length: Int, var isPlaying: Boolean = false)
