/*
 * Shows banner pages in a ViewPager with a row of dot indicators and automatic paging. setViewUrls
 * turns URLs into clickable image views, repeating one or two items to fill three or four pages.
 * It then hands them to setViews, which rebuilds the dots, installs a page listener and a
 * BannerAdapter, and jumps to a page near the middle of the Int range. A Handler message loop
 * moves one page forward every autoPlayDuration. Touches pause the loop and restart it. The
 * selected dot is the page position modulo itemCount.
 */
package com.zalnevia.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

class BannerLayout : RelativeLayout {

    /**
     * Looked up lazily on first use; the constructor inflates the layout before anything can reach
     * it.
     */
    private val pager by lazy { findViewById<ViewPager>(R.id.vp_content) }
    val banners: ArrayList<View> = arrayListOf()
    private var indicatorContainer: LinearLayout? = null
    /**
     * Position in a large virtual page range, not an item index; taken modulo itemCount to pick
     * the dot.
     */
    private var currentPosition = 0
    private var imageLoader: ImageLoader? = null
    private var onBannerItemClickListener: OnBannerItemClickListener? = null
    /**
     * Number of real items, set only by setViewUrls; it drives the dot count and every modulo even
     * when more views than items are paged.
     */
    private var itemCount: Int = 0

    private var selectedIndicatorColor = 0xffff0000.toInt()
    private var unSelectedIndicatorColor = 0x88888888.toInt()
    private var selectedIndicatorHeight = 6
    private var selectedIndicatorWidth = 6
    private var unSelectedIndicatorHeight = 6
    private var unSelectedIndicatorWidth = 6
    private var autoPlayDuration = 5000
    private var scrollDuration = 900
    private var indicatorSpace = 5
    private var indicatorMargin = 10

    private var isAutoPlay = true

    /**
     * Each WHAT_AUTO_PLAY message scrolls one page forward and posts the next, so a single message
     * keeps the loop running until removeMessages clears it.
     */
    private val mHandler: Handler by lazy {
        Handler(Handler.Callback {
            if (it.what == WHAT_AUTO_PLAY) {
                pager.setCurrentItem(pager.currentItem + 1, true)
                mHandler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, autoPlayDuration.toLong())
            }
            return@Callback true
        })
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The other constructors delegate here, so the two dot drawables are always assigned.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleRes: Int) : super(context, attrs, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.layout_banner, this, true)
        // Dimensions come back in pixels and are truncated by toInt; the raw defaults above are
        // kept when an attribute is missing.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerLayout, defStyleRes, 0)
        this.selectedIndicatorColor = typedArray.getColor(R.styleable.BannerLayout_selectedIndicatorColor, selectedIndicatorColor)
        this.unSelectedIndicatorColor = typedArray.getColor(R.styleable.BannerLayout_unSelectedIndicatorColor, unSelectedIndicatorColor)
        this.selectedIndicatorHeight = typedArray.getDimension(R.styleable.BannerLayout_selectedIndicatorHeight, selectedIndicatorHeight.toFloat()).toInt()
        this.unSelectedIndicatorHeight = typedArray.getDimension(R.styleable.BannerLayout_unSelectedIndicatorHeight, unSelectedIndicatorHeight.toFloat()).toInt()
        this.selectedIndicatorWidth = typedArray.getDimension(R.styleable.BannerLayout_selectedIndicatorWidth, selectedIndicatorWidth.toFloat()).toInt()
        this.unSelectedIndicatorWidth = typedArray.getDimension(R.styleable.BannerLayout_unSelectedIndicatorWidth, unSelectedIndicatorWidth.toFloat()).toInt()
        this.indicatorSpace = typedArray.getDimension(R.styleable.BannerLayout_indicatorSpace, indicatorSpace.toFloat()).toInt()
        this.indicatorMargin = typedArray.getDimension(R.styleable.BannerLayout_indicatorMargin, indicatorMargin.toFloat()).toInt()
        this.autoPlayDuration = typedArray.getInt(R.styleable.BannerLayout_autoPlayDuration, autoPlayDuration)
        this.scrollDuration = typedArray.getInt(R.styleable.BannerLayout_scrollDuration, scrollDuration)
        typedArray.recycle()

        // One oval instance per state is shared by every dot showing that state.
        unSelectedDrawable = LayerDrawable(arrayOf<Drawable>(GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(unSelectedIndicatorColor)
            setSize(unSelectedIndicatorWidth, unSelectedIndicatorHeight)
        }))

        selectedDrawable = LayerDrawable(arrayOf<Drawable>(GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(selectedIndicatorColor)
            setSize(selectedIndicatorWidth, selectedIndicatorHeight)
        }))
    }

    private val selectedDrawable: Drawable
    private val unSelectedDrawable: Drawable

    /**
     * Throws on an empty list; views are built at once, so setImageLoader must be called first or
     * no images are loaded.
     */
    fun setViewUrls(urls: List<String>) {
        val headerViews = arrayListOf<View>()
        itemCount = urls.size
        //网络数量为0
        if (itemCount < 1) {
            throw IllegalStateException("item count not equal zero")
        }
        // E.g. [a, b] becomes pages a, b, a, b with click positions 0, 1, 0, 1, so each copy
        // reports its real item while itemCount stays 2.
        if (itemCount < 2) {
            headerViews.add(getImageView(urls[0], 0))
            headerViews.add(getImageView(urls[0], 0))
            headerViews.add(getImageView(urls[0], 0))
        } else if (itemCount < 3) {
            headerViews.add(getImageView(urls[0], 0))
            headerViews.add(getImageView(urls[1], 1))
            headerViews.add(getImageView(urls[0], 0))
            headerViews.add(getImageView(urls[1], 1))
        } else {
            for ((i, v) in urls.withIndex()) {
                headerViews.add(getImageView(v, i))
            }
        }
        setViews(headerViews)
    }

    /**
     * Uses itemCount from setViewUrls, not views.size, for the dots and the modulo.
     */
    fun setViews(views: List<View>) {
        setSliderTransformDuration(scrollDuration)
        // A second call replaces the dots, the listener and the pages of the first.
        indicatorContainer?.let { removeView(it) }
        pager.clearOnPageChangeListeners()
        indicatorContainer = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        var rlIndicator = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            setMargins(indicatorMargin, indicatorMargin, indicatorMargin, indicatorMargin)
        }
        // Added after the inflated pager, so the dots draw on top of it, centred at the bottom.
        addView(indicatorContainer, rlIndicator)

        for (i in 0 until itemCount) {
            val icon = ImageView(context)
            icon.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Every side is padded, so neighbouring dots sit 2 × indicatorSpace apart.
            icon.setPadding(indicatorSpace, indicatorSpace, indicatorSpace, indicatorSpace)
            icon.setImageDrawable(unSelectedDrawable)
            indicatorContainer!!.addView(icon)
        }
        // Start in the middle of the range, aligned to the first item, so the pager can scroll both ways
        currentPosition = Int.MAX_VALUE / 2 - Int.MAX_VALUE / 2 % itemCount

        // E.g. Int.MAX_VALUE / 2 is 1073741823; with itemCount 2 the remainder 1 is removed,
        // giving 1073741822, which selects dot 0.
        switchIndicator(currentPosition % itemCount)

        // Later page changes, by swipe or by the auto-play loop, move the selected dot.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                currentPosition = position
                switchIndicator(currentPosition % itemCount)
            }
        })
        banners.clear()
        banners.addAll(views)
        pager.adapter = BannerAdapter(banners)
        // Set after the adapter, since ViewPager ignores setCurrentItem while it has no adapter.
        pager.currentItem = currentPosition

        if (isAutoPlay) {
            startAutoPlay()
        }
    }

    // Replaces the pager's private scroller to control the page switch duration
    fun setSliderTransformDuration(duration: Int) {
        // Any reflection failure is only printed, and the pager keeps its own scroller.
        try {
            val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
            mScroller.isAccessible = true
            val scroller = FixedSpeedScroller(pager.context, null, duration)
            mScroller.set(pager, scroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startAutoPlay() {
        // Clearing first leaves a single pending message, so repeated calls, such as one on each
        // touch release, never speed up paging.
        stopAutoPlay()
        if (isAutoPlay) {
            mHandler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, autoPlayDuration.toLong())
        }
    }

    fun stopAutoPlay() {
        pager.setCurrentItem(pager.currentItem, false)
        if (isAutoPlay) {
            mHandler.removeMessages(WHAT_AUTO_PLAY)
            pager.setCurrentItem(pager.currentItem, false)
        }
    }

    /**
     * Needs the container built by setViews; an index past the last dot leaves every dot
     * unselected.
     */
    private fun switchIndicator(dotIndex: Int) {
        indicatorContainer!!.run {
            for (i in 0 until childCount) {
                (getChildAt(i) as ImageView).setImageDrawable(if (i == dotIndex) selectedDrawable else unSelectedDrawable)
            }
        }
    }

    /**
     * Sees each touch before the children. A press pauses the loop, and a release or cancel
     * restarts the full delay. The event is still passed on, so swipes and clicks work.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> stopAutoPlay()
            MotionEvent.ACTION_UP -> startAutoPlay()
            MotionEvent.ACTION_CANCEL -> startAutoPlay()
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun getImageView(url: String, position: Int): ImageView {
        val imageView = ImageView(context)
        // The listener field is read at click time, so it may be set after the views are built.
        imageView.setOnClickListener {
            this@BannerLayout.onBannerItemClickListener?.onItemClick(position)
        }
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageLoader?.displayImage(context, url, imageView)
        return imageView
    }

    fun setImageLoader(imageLoader: ImageLoader) {
        this.imageLoader = imageLoader
    }

    fun setOnBannerItemClickListener(onBannerItemClickListener: OnBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener
    }

    interface ImageLoader {
        fun displayImage(context: Context, path: String, imageView: ImageView)
    }

    interface OnBannerItemClickListener {
        fun onItemClick(position: Int)
    }

    companion object {
        private const val WHAT_AUTO_PLAY = 1000
    }
}
