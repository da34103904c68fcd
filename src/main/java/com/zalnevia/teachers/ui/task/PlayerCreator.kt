/*
 * Builds a MediaPlayer that is already wired to PlayerCompletionListener, so finished playback
 * resets the voice UI.
 */
package com.zalnevia.teachers.ui.task

import android.media.MediaPlayer

class PlayerCreator(private val activity: TaskEditActivity) : ()->MediaPlayer{
    override fun invoke(): MediaPlayer {
        return MediaPlayer().apply {
            setOnCompletionListener(PlayerCompletionListener(activity))
        }
    }
}
