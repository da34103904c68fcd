/*
 * Hosts a pull-to-refresh list with "load more" on scroll. It inflates a layout holding a
 * SwipeRefreshLayout, a RecyclerView and a frame for an initial-status view. The caller's adapter
 * is wrapped in a WrapperAdapter whose footer is the loading delegate's view. A scroll listener
 * calls onLoadingListener when the last item shows. Setting loadSate afterwards updates the footer
 * and clears the isOnLoading and isComplete flags that gate the next call.
 */
package com.zalnevia.widget.refresh

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.zalnevia.widget.R

class SwipeRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), SwipeRefreshLayout.OnRefreshListener, HFDelegate {

	val recyclerView: RecyclerView
	val refreshLayout: SwipeRefreshLayout
	private val flInitStatus: FrameLayout

	private var wrapperAdapter: WrapperAdapter? = null

	/**
	 * The item count the scroll check must exceed. With one footer it is 1, so a list holding only
	 * that footer never triggers loading.
	 */
	var initCount = 0

	var loadingDelegate: LoadingStateDelegate = DefaultLoadingView(context)
		set(value) {
			// The old root is read before the field changes, so the old footer can still be
			// removed from the wrapper.
			val oldView = field.root()
			field = value
			wrapperAdapter?.removeFooterView(oldView)
			wrapperAdapter?.addFooterView(loadingDelegate.root())
			wrapperAdapter?.run {
				initCount = footersCount
			}
		}

	var onRefreshingListener: (() -> Unit)? = null
	var isOnLoading : Boolean = false
	var isComplete : Boolean = false
	@LoadState
	var loadSate : Int = 0
		set(value) {
			// Each state updates the footer delegate and the flags the scroll listener checks.
			// ON_ERROR leaves isComplete as it was.
			field = value
			when (field) {
				ON_LOADING -> {
					loadingDelegate.onLoading()
					isOnLoading = true
					isComplete = false
				}
				ON_ERROR -> {
					loadingDelegate.onLoadError()
					isOnLoading = false
				}
				//空状态等同于完成状态
				ON_EMPTY -> {
					loadingDelegate.onLoadEmpty("")
					isOnLoading = false
					isComplete = true
				}
				ON_COMPLETE -> {
					loadingDelegate.onLoadComplete()
					isOnLoading = false
					isComplete = true
				}
				ON_LOADED -> {
					loadingDelegate.onLoaded()
					isOnLoading = false
					isComplete = false
				}
			}
		}
	var loadEnable = false
		set(value) {
			field = value
			// Enabling shows the footer's loading view. Disabling hides the footer through the
			// delegate.
			if (field){
				loadingDelegate.onLoading()
			}else{
				loadingDelegate.hide()
			}
		}

	@LoadState
	var initState: Int = ON_LOADING
		private set

	var initDelegate: LoadingStateDelegate? = null
		set(value) {
			// Swaps the status frame's content for the new delegate's root. With null, the frame
			// is left empty.
			val view = value?.root()
			field = value
			flInitStatus.run {
				removeAllViews()
				view?.let { addView(it) }
			}
		}

	var refreshing: Boolean
		get() = refreshLayout.isRefreshing
		set(value) {
			refreshLayout.isRefreshing = value
		}

	/**
	 * Stores the state and forwards it to initDelegate. Only the empty and error states pass msg
	 * on. With no delegate set, only the state is stored.
	 */
	fun setInitState(@LoadState state: Int, msg: String?) {
		initState = state
		when (initState) {
			ON_LOADING -> {
				initDelegate?.onLoading()
			}
			ON_EMPTY -> {
				initDelegate?.onLoadEmpty(msg)
			}
			ON_COMPLETE -> {
				initDelegate?.onLoadComplete()
			}
			ON_LOADED -> {
				initDelegate?.onLoaded()
			}
			ON_ERROR -> {
				initDelegate?.onLoadError(msg)
			}
		}
	}

	var onLoadingListener: (() -> Unit)? = null
		set(value) {
			field = value
			// A non-null listener turns load-more on. Null turns it off and hides the footer.
			loadEnable = field != null
		}


	init {
		LayoutInflater.from(context).inflate(R.layout.swipe_recycler_layout, this)
		flInitStatus = findViewById(R.id.fl_init_status)
		recyclerView = findViewById(R.id.recycler_view)
		refreshLayout = findViewById(R.id.refresh_layout)
		refreshLayout.setOnRefreshListener(this)
		// Runs after the views are found, so the footer delegate starts hidden.
		loadEnable = false
		setupSwipeRecyclerView()
	}
	private fun setupSwipeRecyclerView() {
		recyclerView.layoutManager = GridLayoutManager(context, 1)
		recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
				val layoutManager = recyclerView!!.layoutManager
				if (layoutManager.childCount > 0) {
					val count = layoutManager.itemCount
					// The adapter position of the last attached child, used to tell whether the
					// list's end is on screen.
					val pos = (layoutManager.getChildAt(layoutManager.childCount - 1).layoutParams as RecyclerView.LayoutParams).viewAdapterPosition
					// Example: 20 items plus one footer gives count 21 and initCount 1. Once the
					// last child's position is 20, the load fires.
					if (loadEnable && !isOnLoading && !isComplete && count > initCount  && pos == count - 1) {
						if (onLoadingListener != null) {
							// Set before the listener runs, so later scroll events can't fire a
							// second load until loadSate is set again.
							isOnLoading = true
							onLoadingListener!!.invoke()
						}
					}
				}
			}
		})
	}
	fun <VH : RecyclerView.ViewHolder> setAdapter(adapter: RecyclerView.Adapter<VH>?) {
		if (adapter == null) {
			return
		}
		if (this.wrapperAdapter == null) {
			this.wrapperAdapter = WrapperAdapter()
			this.wrapperAdapter!!.addFooterView(loadingDelegate.root())
			// As in the loadingDelegate setter, a list of footers alone doesn't load more.
			initCount = footersCount
		} else {
			// Used when an adapter is already set. Child views are cleared before the wrapper
			// takes the new adapter.
			recyclerView.removeAllViews()
		}
		this.wrapperAdapter!!.adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
		recyclerView.adapter = this.wrapperAdapter
	}
	override fun onRefresh() {
		onRefreshingListener?.invoke()
		// Blocks load-more during a refresh until loadSate sets the flags again.
		isOnLoading = true
		isComplete = false
	}
	/**
	 * This and the other delegating members do nothing and return 0 or false until setAdapter has
	 * created the wrapper.
	 */
	override val headersCount: Int get() {
		return wrapperAdapter?.headersCount ?: 0
	}
	override val footersCount: Int get() {
		return wrapperAdapter?.footersCount ?: 0
	}
	override fun removeHeaderView(v: View): Boolean {
		return wrapperAdapter?.removeHeaderView(v) ?: false
	}
	override fun removeFooterView(v: View): Boolean {
		return wrapperAdapter?.removeFooterView(v) ?: false
	}
	override fun removeAllHeaderView() {
		wrapperAdapter?.removeAllHeaderView()
	}
	override fun removeAllFooterView() {
		wrapperAdapter?.removeAllFooterView()
	}
	override fun addHeaderView(view: View) {
		wrapperAdapter?.addHeaderView(view)
	}
	override fun addFooterView(view: View) {
		wrapperAdapter?.addFooterView(view)
	}
	override fun containsFooterView(v: View): Boolean {
		return wrapperAdapter?.containsFooterView(v) ?: false
	}
	override fun containsHeaderView(v: View): Boolean {
		return wrapperAdapter?.containsHeaderView(v) ?: false
	}
	override fun setHeaderVisibility(shouldShow: Boolean) {
		wrapperAdapter?.setHeaderVisibility(shouldShow)
	}
	override fun setFooterVisibility(shouldShow: Boolean) {
		wrapperAdapter?.setFooterVisibility(shouldShow)
	}

	@Retention(AnnotationRetention.RUNTIME)
	annotation class LoadState

	companion object {
		const val TAG = "SwipeRecyclerView"

		/**
		 * The values only need to be distinct for the when blocks that branch on them.
		 */
		const val ON_LOADING = 0
		const val ON_COMPLETE = 3
		const val ON_EMPTY = 2
		const val ON_ERROR = 1
		const val ON_LOADED = 4
	}
}
