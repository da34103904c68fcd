/*
 * When playback ends, resets the activity's shared player. If a voice row is marked as playing, it
 * stops that row's indicator animation and clears the marker.
 */
package com.zalnevia.teachers.ui.task

import android.media.MediaPlayer

import com.zalnevia.teachers.R
import com.zalnevia.widget.indicator.LoadingIndicatorView

class PlayerCompletionListener(private val activity: TaskEditActivity) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        activity.player.reset()

        // playingIndex -1 means no row is playing; any other value is a child index in fglVoices.
        if (-1 != activity.playingIndex) {
            val item = activity.fglVoices.getChildAt(activity.playingIndex)
                    .findViewById<LoadingIndicatorView>(R.id.liv_indicator)
            item.stopAnimation()

            activity.playingIndex = -1
        }
    }
}
