/*
 * Shows a voice clip as a tappable bubble with its length as minutes:seconds, a loading indicator
 * and a delete control. The player comes in through setMediaPlayer and the clip through setData,
 * and a tap on the bubble does nothing until both are set. One shared completion listener stops
 * the indicator and resets the player, and it is unregistered from the player when the view leaves
 * the window.
 */
package com.zalnevia.widget

import android.content.Context
import android.media.MediaPlayer
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalnevia.core.components.FGMediaPlayer
import com.zalnevia.widget.indicator.LoadingIndicatorView

/**
 * 语音布局
 */
class VoiceLayout(context: Context, attrs: AttributeSet?, defStyleRes: Int) :
        ConstraintLayout(context, attrs, defStyleRes) {
    constructor(context: Context) : this(context,null,0)
    constructor(context: Context, attrs: AttributeSet?) : this(context,attrs,0)

    /**
     * This stays null until setMediaPlayer is called, and both the tap handler and the completion
     * listener read it.
     */
    internal var player: FGMediaPlayer? = null

    internal var data: Pair<String, Int>? = null

    private val llBg by lazy { findViewById<LinearLayout>(R.id.ll_bg) }
    private val tvLength by lazy { findViewById<TextView>(R.id.tv_voice_length) }
    internal val  indicator by lazy { findViewById<LoadingIndicatorView>(R.id.liv_indicator) }
    private val ivDelete by lazy { findViewById<ImageView>(R.id.iv_delete) }
    private val flDelete by lazy { findViewById<FrameLayout>(R.id.fl_delete) }
    private var isPlaying = false


    init {
        LayoutInflater.from(context).inflate(R.layout.layout_voice, this)
        // Each styled attribute is applied only when present, so the layout's own defaults stay
        // otherwise. The array is recycled once everything has been read.
        val array = context.obtainStyledAttributes(attrs, R.styleable.VoiceLayout)
        if (array.hasValue(R.styleable.VoiceLayout_backgroundRes)) {
            val bgRes = array.getResourceId(R.styleable.VoiceLayout_backgroundRes, -1)
            llBg.setBackgroundResource(bgRes)
        }

        if (array.hasValue(R.styleable.VoiceLayout_deleteIcon)) {
            val icon = array.getResourceId(R.styleable.VoiceLayout_deleteIcon, -1)
            ivDelete.setImageResource(icon)
        }

        if (array.hasValue(R.styleable.VoiceLayout_contentColor)) {
            // One color tints both the indicator and the length text.
            val color = array.getColor(R.styleable.VoiceLayout_contentColor, 0)
            indicator.setIndicatorColor(color)
            tvLength.setTextColor(color)
        }
        array.recycle()


        llBg.setOnClickListener {
            val _player = player
            val _data = data
            if (_player != null && _data != null) {
                // A tap while playing stops and resets, as completion does, so the player can be
                // used again; otherwise data.first is loaded and playback starts once async
                // preparation finishes.
                if (_player.isPlaying) {
                    _player.stop()
                    _player.reset()
                } else {
                    _player.setDataSource(_data.first)
                    _player.prepareAsync()
                    _player.setOnPreparedListener {
                        player!!.start()
                    }
                }
            }
        }
    }

    /**
     * Lazy creation keeps a single instance, so the object registered in setMediaPlayer is the
     * same one later passed to unRegisterListener.
     */
    private val listener by lazy {
        MediaPlayer.OnCompletionListener {
            indicator.stopAnimation()
            player!!.reset()
        }
    }

    fun setMediaPlayer(player: FGMediaPlayer) {
        this.player = player
        player.setOnCompletionListener(listener)
    }


    /**
     * data.first is handed to the player as its data source, and data.second is split into minutes
     * and seconds. For example, 75 gives second 15 and minute (75 − 15) / 60 = 1, shown as "1:15".
     * A value of 65 gives second 5, which is padded to "1:05".
     */
    fun setData(data: Pair<String, Int>) {
        this.data = data
        val second = data.second % 60
        val minute = (data.second - second) / 60
        tvLength.text = "$minute:${if (second > 9) "" else "0"}$second"
    }

    fun setOnDeleteClickListener(listener: View.OnClickListener) {
        flDelete.setOnClickListener(listener)
    }

    /**
     * Only the completion listener is removed on detach; the player reference itself is kept.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        player?.unRegisterListener(listener)
    }
}
