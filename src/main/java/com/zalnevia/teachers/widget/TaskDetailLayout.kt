/*
 * Shows a list of text, image and voice items in a vertical layout that collapses behind one
 * toggle row. The toggle row is the permanent last child. Each setContents call builds the content
 * views once and keeps them in cachedView. They sit above the toggle only while isOpened is true.
 * Voice items share one MediaPlayer, and playingUrl links the player's current source to the voice
 * view tagged with that URL, so its indicator animation can be started and stopped.
 */
package com.zalnevia.teachers.widget

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalnevia.core.loader.GlideApp
import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.Content
import com.zalnevia.teachers.model.STContent
import com.zalnevia.teachers.model.TContent
import com.zalnevia.widget.ScaleHeightImageView
import com.zalnevia.widget.indicator.LoadingIndicatorView

class TaskDetailLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleRes: Int = 0)
    : LinearLayout(context, attrs, defStyleRes) {

    private val tvToggleText: TextView by lazy { findViewById<TextView>(R.id.tv_toggle_text) }
    private val ivToggleIcon: ImageView by lazy { findViewById<ImageView>(R.id.iv_toggle_icon) }
    /**
     * Starts false without running the setter, so newly set contents stay hidden until the toggle
     * is tapped or setOpening(true) is called.
     */
    private var isOpened: Boolean = false
        set(value) {
            field = value
            if (!field) {
                tvToggleText.text = "展开内容"
                ivToggleIcon.rotation = 0f
                cachedView.forEach {
                    removeView(it)
                }
            } else {
                tvToggleText.text = "收起内容"
                ivToggleIcon.rotation = 180f
                // Re-adding each view at its cached index keeps the content order and leaves the
                // toggle row last. A view that still has a parent is detached first, because
                // addView rejects a child that already has one.
                cachedView.forEachIndexed { index, view ->
                    if (view.parent != null) (view.parent as ViewGroup).removeView(view)
                    addView(view, index)
                    //重新播放
                    if (playingUrl != "") {
                        // Only the voice view whose tag matches the URL still playing has its
                        // indicator started again after being re-added.
                        if (view.tag != null && view.tag == playingUrl)
                            view.findViewById<LoadingIndicatorView>(R.id.liv_indicator).startAnimation()
                    }
                }
            }
        }
    private var contents: List<Content>? = null
    private val cachedView: ArrayList<View> by lazy { ArrayList<View>() }
    private val voiceViews = ArrayList<Triple<View, String, Boolean>>()// indicator view, url ,isPlaying

    /**
     * Empty means nothing is playing or preparing. Otherwise it holds the URL last given to the
     * player, which equals the tag of that item's voice view.
     */
    private var playingUrl = ""
    private val player by lazy {
        MediaPlayer().apply {
            // Clearing playingUrl on completion makes the next tap on the same item start it again
            // instead of being read as a stop.
            setOnCompletionListener {
                if (playingUrl != "") {
                    stopPlayAnim()
                    playingUrl = ""
                }
            }
        }
    }

    private var listener: ((String) -> Unit)? = null

    init {
        orientation = VERTICAL
        setToggleView()
    }

    fun setContents(content: List<Content>?) {
        contents = content
        // Old views are taken out of the layout before the cache is cleared, since afterwards
        // nothing would reference them for removal. A null list leaves only the toggle row.
        if (cachedView.isNotEmpty()) {
            cachedView.forEach {
                removeView(it)
            }
            cachedView.clear()
        }
        content?.forEach {
            addChildView(it)
        }
    }

    private fun addChildView(content: Content) {
        // An item that is neither text, image nor voice, or a Content of another type, adds no
        // view.
        when (content) {
            is STContent -> {
                when {
                    content.isText() -> {
                        addTextView(content.content)
                    }
                    content.isImage() -> {
                        addImage(content.content)
                    }
                    content.isVoice() -> {
                        addVoice(content.content, content.duration)
                    }
                }
            }
            is TContent -> {
                when {
                    content.isText -> {
                        addTextView(content.content)
                    }
                    content.isImage -> {
                        addImage(content.content)
                    }
                    content.isVoice -> {
                        addVoice(content.content, content.duration)
                    }
                }
            }
        }
    }


    private fun addTextView(text: String) {
        val textView = LayoutInflater.from(context).inflate(R.layout.item_task_text, this, false) as TextView
        textView.text = text
        addContentView(textView)

    }

    private fun addImage(url: String) {
        val imageView = ScaleHeightImageView(context)
        imageView.layoutParams = generateDefaultLayoutParams()
        imageView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        imageView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        val lp = imageView.layoutParams as LinearLayout.LayoutParams
        // 16 dp converted to pixels with rounding, for example 16 × 2.0 + 0.5 = 32.5, truncated to
        // 32.
        lp.topMargin = (16 * context.resources.displayMetrics.density + 0.5f).toInt()
        GlideApp.with(imageView.context)
                .load(url)
                .placeholder(R.mipmap.common_me_icon_addphotos)
                .error(R.mipmap.common_me_icon_addphotos)
                .into(imageView)
        imageView.setOnClickListener {
            listener?.invoke(url)
        }
        addContentView(imageView)

    }

    private fun addVoice(url: String, length: Int) {
        val voiceView = LayoutInflater.from(context).inflate(R.layout.item_task_voice, this, false)
        val txtView = voiceView.findViewById<TextView>(R.id.tv_voice_length)
        val indicator = voiceView.findViewById<LoadingIndicatorView>(R.id.liv_indicator)
        // For 75 seconds: minute 1, second 15, label 1′15″. For 60, the zero seconds are dropped,
        // giving 1′. For 0 the label is empty.
        val minute = if (length > 59) length / 60 else 0
        val second = length % 60

        txtView.text = (if (minute > 0) "${minute}′" else "") + if (second > 0) "${second}″" else ""
        voiceViews.add(Triple(indicator, url, false))
        voiceView.setOnClickListener {
            // The animation starts on every tap. play stops it again when the tap means stop or
            // when setting the source throws.
            indicator.startAnimation()
            play(url)
        }
        // stopPlayAnim and the isOpened setter find this view's indicator through the URL tag.
        // Text and image views carry no tag and are skipped.
        voiceView.tag = url
        addContentView(voiceView)
    }

    private fun addContentView(contentView: View) {
        if (isOpened) {
            if (contentView.parent != null) (contentView.parent as ViewGroup).removeView(contentView)
            // While open, childCount - 1 is the toggle's index, so a new item lands just above it.
            addView(contentView, childCount - 1)

        }
        // Every item is cached whether or not it is shown, so a later open can add it.
        cachedView.add(contentView)
    }

    private fun setToggleView() {
        val toggleView = LayoutInflater.from(context).inflate(R.layout.item_task_content_toggle, this, false)
        toggleView.setOnClickListener {
            isOpened = !isOpened
        }
        addView(toggleView)
    }

    fun setOpening(isOpen: Boolean) {
        isOpened = isOpen
    }

    private fun play(url: String) {
        // This stops the animation of the old playingUrl's view before playingUrl can change
        // below.
        if (player.isPlaying) {
            player.stop()
            player.reset()
            // 全部回到起跑线
            stopPlayAnim()
        }

        // A tap on a different URL switches to it. A tap on the current URL stops it, so each item
        // works as a play/stop toggle.
        if (playingUrl != url) {
            playingUrl = url
            try {
                // a finished player must be reset before it accepts a new data source
                player.reset()
                player.setDataSource(playingUrl)
                player.prepareAsync()
                // start runs only after asynchronous preparation finishes, in the prepared
                // callback.
                player.setOnPreparedListener {
                    player.start()
                }
            } catch (e: Exception) {
                // Nothing plays, so the tap's animation stops again.
                stopPlayAnim()
                playingUrl = ""
            }
        } else {
            // 停止播放; a prepare still running is dropped with its animation
            player.reset()
            stopPlayAnim()
            playingUrl = ""
        }
    }

    fun setOnImageClickListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    internal fun stopPlayAnim() {
        cachedView.forEach {
            if (it.tag != null && it.tag == playingUrl)
                it.findViewById<LoadingIndicatorView>(R.id.liv_indicator).stopAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Reading player here creates it if it was never used. A playing player is stopped, then
        // released.
        if (player.isPlaying) {
            player.stop()
        }
        player.release()
    }
}
