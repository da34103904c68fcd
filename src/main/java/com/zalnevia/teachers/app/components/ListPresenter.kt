/*
 * Binds an IListManager's load and refresh results to a SwipeRecyclerView and its adapter, keeping
 * an initial-load phase separate from later page loads. The init block wires layout listeners to
 * manager.load() and manager.refresh(), and routes the manager's success and failure callbacks
 * into setLoadingStatus. While isInitLoading is set, states go to the init delegate; after the
 * first ON_LOADED they go to the bottom loader's loadSate. refresh() re-enters that phase. Builder
 * gathers the parts and creates default delegates when none are given.
 */
package com.zalnevia.teachers.app.components

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.zalnevia.parents.app.components.BottomLoadingLayout
import com.zalnevia.parents.app.components.ErrorPage
import com.zalnevia.parents.app.components.InitStatusLayout
import com.zalnevia.teachers.R
import com.zalnevia.teachers.network.IListManager
import com.zalnevia.widget.refresh.BaseRecyclerAdapter
import com.zalnevia.widget.refresh.LoadingStateDelegate
import com.zalnevia.widget.refresh.SwipeRecyclerView
import com.zalnevia.widget.refresh.SwipeRecyclerView.Companion.ON_EMPTY
import com.zalnevia.widget.refresh.SwipeRecyclerView.Companion.ON_ERROR
import com.zalnevia.widget.refresh.SwipeRecyclerView.Companion.ON_LOADED
import com.zalnevia.widget.refresh.SwipeRecyclerView.Companion.ON_LOADING

class ListPresenter<T> constructor(private val manager: IListManager<T>,
                                   private val layout: SwipeRecyclerView,
                                   private val adapter: BaseRecyclerAdapter<T, *>,
                                   delegate: LoadingStateDelegate,
                                   initDelegate: LoadingStateDelegate,
                                   private val loadEnable: Boolean = true) {
    /**
     * Cleared by the first ON_LOADED and set again by refresh(), which makes states go back to the
     * init layout.
     */
    private var isInitLoading: Boolean = true

    init {
        this.isInitLoading = true
        this.layout.initDelegate = initDelegate
        this.layout.setAdapter(adapter)
        if (loadEnable) {
            this.layout.loadingDelegate = delegate
            // The bottom loader and its listener are registered only when loadEnable is true, so a
            // non-paging list never calls manager.load().
            this.layout.onLoadingListener = {
                this.manager.load()
            }
            // Tapping the bottom loader retries only in ON_ERROR, which failure sets when it
            // carries a message.
            delegate.root().setOnClickListener {
                if (layout.loadSate == ON_ERROR) {
                    this.manager.load()
                }
            }
        }
        // This calls manager.refresh() directly, not refresh(), so a pull-to-refresh after the
        // init phase leaves isInitLoading false and its result lands in loadSate.
        this.layout.onRefreshingListener = {
            manager.refresh()
        }
        // Paging stays off until a success arrives while refreshing; that success restores the
        // constructor's loadEnable.
        this.layout.loadEnable = false
        initDelegate.setOnReloadClickListener(View.OnClickListener {
            // Reload acts only in the two failure states, ON_ERROR and ON_EMPTY.
            if (layout.initState == ON_ERROR || layout.initState == ON_EMPTY) {
                refresh()
            }
        })
        // While refreshing, the new items replace the list and the view jumps to the top;
        // otherwise they are appended as a further page.
        manager.success { items ->
            if (this.layout.refreshing) {
                this.adapter.clear()
                this.layout.loadEnable = loadEnable
            }
            this.adapter.addAll(items)
            if (this.layout.refreshing) {
                this.layout.recyclerView.layoutManager.scrollToPosition(0)
                // A short first page may not fill the screen, so the next page is requested at
                // once when its end is already visible.
                isLastVisible()
            }
            setLoadingStatus(ON_LOADED)
        }
        manager.failure { code, msg ->
            // codes 110110 and 7 switch to ON_EMPTY without passing the message
            if (code == 110110 || code == 7) {
                setLoadingStatus(ON_EMPTY)
            } else {
                // After the init phase, setLoadingStatus stores only the state, so msg is dropped
                // there.
                setLoadingStatus(ON_ERROR,  msg)
            }
        }
    }

    private fun isLastVisible() {
        // The recycler must use a GridLayoutManager; any other manager makes this cast throw.
        var layoutManager = this.layout.recyclerView.layoutManager as GridLayoutManager
        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
        // This compares with size, not size - 1. With 10 items it fires when position 10, a row
        // after the last data item, is visible.
        if (this.adapter.data.size == lastVisiblePosition && loadEnable) {
            this.layout.onLoadingListener?.invoke()
        }
    }

    /**
     * During the init phase the state goes to the init layout: ON_LOADED ends the phase, while
     * ON_ERROR or ON_EMPTY clears the list. Afterwards the state goes to loadSate.
     */
    private fun setLoadingStatus(state: Int, errorMsg:String? = null) {
        if (isInitLoading) {
            this.layout.setInitState(state,errorMsg)
            if (state == ON_LOADED) {
                isInitLoading = false
            } else if (state == ON_ERROR || state == ON_EMPTY) {
                // The old rows are dropped so they don't remain under the error or empty page.
                this.adapter.clear()
            }
        } else {
            this.layout.loadSate = state
        }
        // ON_LOADING leaves refreshing set, because refresh() posts it while a request is in flight.
        if (state != ON_LOADING) {
            // Any settled state ends refreshing, and success reads that flag before this runs.
            this.layout.refreshing = false
        }
    }

    /**
     * The order matters: refreshing must already be true when success arrives, or the new items
     * would be appended to the old list instead of replacing it.
     */
    fun refresh() {
        this.layout.refreshing = true
        this.isInitLoading = true
        this.layout.loadEnable = false
        this.manager.refresh()
        setLoadingStatus(ON_LOADING)
    }
    /**
     * This collects the presenter's parts. build() returns null when manager, layout or adapter is
     * missing, and fills in default delegates.
     */
    class Builder<T>(private val context: Context) {
        private var manager: IListManager<T>? = null
        private var layout: SwipeRecyclerView? = null
        private var initDelegate: LoadingStateDelegate? = null
        private var delegate: LoadingStateDelegate? = null
        private var loadEnable: Boolean = true
        private var adapter: BaseRecyclerAdapter<T, *>? = null
        private var loadingPage: LoadingPage? = null
        /**
         * This is used only when build() creates the default ErrorPage.
         */
        private var errorImgRes:Int = R.mipmap.common_illustration_06
        private var defaultEmpty = ""

        fun manager(manager: IListManager<T>): Builder<T> {
            this.manager = manager
            return this
        }

        fun layout(swipeRefreshLayout: SwipeRecyclerView): Builder<T> {
            this.layout = swipeRefreshLayout
            return this
        }

        fun initDelegate(delegate: LoadingStateDelegate): Builder<T> {
            this.initDelegate = delegate
            return this
        }

        fun delegate(delegate: LoadingStateDelegate): Builder<T> {
            this.delegate = delegate
            return this
        }

        /**
         * False keeps bottom loading off even after refreshes.
         */
        fun isLoadEnable(enable: Boolean): Builder<T> {
            this.loadEnable = enable
            return this
        }

        fun adapter(adapter: BaseRecyclerAdapter<T, *>): Builder<T> {
            this.adapter = adapter
            return this
        }
        fun errorImageRes(resId:Int): Builder<T> {
            this.errorImgRes = resId
            return this
        }
        fun loadingPage(page: LoadingPage): Builder<T> {
            this.loadingPage = page
            return this
        }

        fun emptyHint(empty:String):Builder<T> {
            this.defaultEmpty = empty
            return this
        }

        fun build(): ListPresenter<T>? {
            if (manager == null) {
                return null
            }
            if (layout == null) {
                return null
            }
            if (adapter == null) {
                return null
            }
            if (delegate == null) {
                this.delegate = BottomLoadingLayout(context)
            }
            if (initDelegate == null) {
                // loadingPage, errorImageRes and emptyHint take effect only here. A supplied
                // initDelegate makes all three unused.
                if (this.loadingPage == null) {
                    this.loadingPage = LoadingPage(context, R.mipmap.common_loding_inform_bg)
                }
                this.initDelegate = InitStatusLayout(context, ErrorPage(context,errorImgRes,defaultEmpty),
                        loadingPage!!)
            }
            return ListPresenter(manager!!,layout!!,adapter!!,delegate!!, initDelegate!!,loadEnable)

        }
    }
}
