/*
 * Extends MediaPlayer so that several completion listeners can be registered. The first
 * setOnCompletionListener call installs one dispatcher on the base player. Every call adds its
 * listener to a list, and the dispatcher calls them in the order they were registered.
 */
package com.zalnevia.core.components

import android.media.MediaPlayer

/**
 * 支持注册多个播放完成监听
 */
class FGMediaPlayer:MediaPlayer(){
    private val listeners by lazy { ArrayList<MediaPlayer.OnCompletionListener>() }

    private var completeListener:MediaPlayer.OnCompletionListener ?= null

    override fun setOnCompletionListener(listener: MediaPlayer.OnCompletionListener) {
        if (completeListener == null){
            completeListener = object :MediaPlayer.OnCompletionListener{
                override fun onCompletion(mp: MediaPlayer) {
                    listeners.forEach {
                        it.onCompletion(mp)
                    }
                }
            }
            super.setOnCompletionListener(completeListener)
        }
        listeners.add(listener)
    }

    /**
     * Removes only the first matching entry, so a listener added twice is still called once.
     */
    fun unRegisterListener(listener:MediaPlayer.OnCompletionListener){
        if (listeners.contains(listener))
            listeners.remove(listener)
    }
}
