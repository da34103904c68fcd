/*
 * Wraps a RecyclerView adapter so that fixed header views come before its items and fixed footer
 * views after them, all in one position range. Positions are split as headers, then wrapped items
 * shifted by the header count, then footers, and getItemViewType, onCreateViewHolder and
 * onBindViewHolder each follow this split. Header and footer types come from two high bases.
 * Changes to the header or footer lists redraw the whole list, while the wrapped adapter's own
 * changes are forwarded through dataObserver. adjustSpanSize should be called with the
 * RecyclerView so headers and footers take a full row in grid and staggered layouts.
 */
package com.zalnevia.widget.refresh

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.Log
import android.view.View
import android.view.ViewGroup

internal class WrapperAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), HFDelegate {
    /**
     * This is read when header and footer holders are built, so adjustSpanSize must set it before
     * those holders are created; holders made earlier keep plain RecyclerView layout params.
     */
    private var isStaggeredGrid: Boolean = false // 使用瀑布流的 Layout 时置为真

    var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
        set(value) {
            // The forwarding observer moves to the new adapter while anything observes this one.
            if (hasObservers()) field?.unregisterAdapterDataObserver(dataObserver)
            field = value
            if (hasObservers()) value?.registerAdapterDataObserver(dataObserver)
            // Every position and type may change with the new adapter, so the whole list is
            // redrawn; a null adapter leaves only headers and footers counted.
            notifyDataSetChanged()
        }
    private val EMPTY_HEADER_INFO_LIST = ArrayList<FixedViewInfo>()
    private val EMPTY_FOOTER_INFO_LIST = ArrayList<FixedViewInfo>()

    private val mHeaderViewInfoList = ArrayList<FixedViewInfo>()
    private val mFooterViewInfoList = ArrayList<FixedViewInfo>()

    // Only ever counted up, so a removed header's or footer's type is never given to another view.
    private var nextHeaderViewType = BASE_HEADER_VIEW_TYPE
    private var nextFooterViewType = BASE_FOOTER_VIEW_TYPE

    /**
     * Passes the wrapped adapter's changes on with their positions shifted past the headers.
     */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = notifyDataSetChanged()
        // With 2 headers, a change at wrapped position 3 is reported at position 5.
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) =
                notifyItemRangeChanged(headersCount + positionStart, itemCount, payload)
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) =
                notifyItemRangeInserted(headersCount + positionStart, itemCount)
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) =
                notifyItemRangeRemoved(headersCount + positionStart, itemCount)
        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) =
                notifyItemMoved(headersCount + fromPosition, headersCount + toPosition)
    }

    companion object {
        // Header view types are this base plus the number of headers added before, so the third
        // header added gets 0x20000002 and keeps it when others are removed. Wrapped adapter types
        // must stay outside both base ranges or they may be routed here.
        private const val BASE_HEADER_VIEW_TYPE = 1 shl 29 // 0x20000000
        private const val BASE_FOOTER_VIEW_TYPE = 1 shl 30 // 0x40000000
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {

        Log.i("SwipeRecyclerView",
                "$viewType  ${isFooterViewType(viewType)}  $BASE_FOOTER_VIEW_TYPE")

        if (isHeaderViewType(viewType)) {
            // The header is looked up by its type, as removals move the others' list indexes.
            val headerIndex = mHeaderViewInfoList.indexOfFirst { it.type == viewType }
            // Only types that pass isHeaderViewType reach here, so indexOfFirst finds a match.
            val headerView = mHeaderViewInfoList[headerIndex].view
            return createHeaderFooterViewHolder(headerView)
        }
        if (isFooterViewType(viewType)) {
            val footerIndex = mFooterViewInfoList.indexOfFirst { it.type == viewType }
            val footerView = mFooterViewInfoList[footerIndex].view
            return createHeaderFooterViewHolder(footerView)
        }

        // Any other type belongs to the wrapped adapter, which must be set by now.
        return adapter!!.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header and footer holders wrap fixed views and are not bound; with 2 headers and 5
        // items, positions 0-1 and 7 onward return here, and position 3 binds wrapped item 1.
        if (position < headersCount || position >= headersCount + adapter!!.itemCount) return

        //调整位置
        adapter!!.onBindViewHolder(holder, position - headersCount)
    }

    /**
     * Rows are counted as headers, then wrapped items, then footers; with no wrapped adapter only
     * headers and footers count.
     */
    override fun getItemCount(): Int = footersCount + headersCount +
            if (adapter == null) 0 else adapter!!.itemCount


    override fun getItemViewType(position: Int): Int {
        if (isHeaderPosition(position))
            return mHeaderViewInfoList[position].type
        if (isFooterPosition(position))
            // The footer index is the position minus the headers and the wrapped items, so with 2
            // headers and 5 items, position 8 is footer 1.
            return mFooterViewInfoList[position - adapter!!.itemCount - headersCount].type
        return adapter!!.getItemViewType(position - headersCount)
    }

    /**
     * Only types in the current list count, so the type of a removed header is no longer treated
     * as a header.
     */
    private fun isHeaderViewType(viewType: Int): Boolean = mHeaderViewInfoList.any { it.type == viewType }


    private fun isFooterViewType(viewType: Int): Boolean = mFooterViewInfoList.any { it.type == viewType }


    override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        // While anything observes this adapter, the wrapped adapter holds dataObserver, so its own
        // change notifications reach the RecyclerView.
        if (!hasObservers()) adapter?.registerAdapterDataObserver(dataObserver)
        super.registerAdapterDataObserver(observer)
    }

    override fun unregisterAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.unregisterAdapterDataObserver(observer)
        if (!hasObservers()) adapter?.unregisterAdapterDataObserver(dataObserver)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView?) {
        super.onAttachedToRecyclerView(recyclerView)
        // Passes attach and detach on, so the wrapped adapter gets the same lifecycle callbacks it
        // would get unwrapped.
        adapter?.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView?) {
        super.onDetachedFromRecyclerView(recyclerView)
        adapter?.onDetachedFromRecyclerView(recyclerView)
    }

    private fun createHeaderFooterViewHolder(view: View): RecyclerView.ViewHolder {
        if (isStaggeredGrid) {
            val params = StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // With full span, the header or footer stretches across every column of the staggered
            // grid.
            params.isFullSpan = true
            view.layoutParams = params
        } else {
            view.layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // The holder keeps no state of its own and only carries the fixed view.
        return object : RecyclerView.ViewHolder(view) {}
    }

    fun adjustSpanSize(recycler: RecyclerView) {
        if (recycler.layoutManager is GridLayoutManager) {
            val gridLayoutManager = recycler.layoutManager as GridLayoutManager
            // This replaces any existing span lookup: headers and footers fill the whole row, and
            // every wrapped item takes one span whatever it would ask for itself.
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val isHeaderOrFooter = isHeaderPosition(position) || isFooterPosition(position)
                    return if (isHeaderOrFooter) gridLayoutManager.spanCount else 1
                }
            }
        }
        if (recycler.layoutManager is StaggeredGridLayoutManager) {
            isStaggeredGrid = true
        }
    }

    private fun isHeaderPosition(position: Int): Boolean = position < mHeaderViewInfoList.size

    /**
     * This needs a wrapped adapter to be set; with 2 headers and 5 items, it holds from position
     * 7.
     */
    private fun isFooterPosition(position: Int) =
            position >= mHeaderViewInfoList.size + adapter!!.itemCount

    /**
     * Only wrapped items are counted, so headers and footers do not stop the list from being
     * empty.
     */
    fun isEmpty(): Boolean {
        return adapter == null || adapter!!.itemCount == 0
    }

    override val headersCount: Int get() = mHeaderViewInfoList.size

    override val footersCount: Int get() = mFooterViewInfoList.size

    override fun removeHeaderView(v: View): Boolean {
        // Views are matched by identity and only the first match is removed; its type is not
        // handed out again.
        for (i in 0..(mHeaderViewInfoList.size - 1)) {
            if (mHeaderViewInfoList[i].view === v) {
                mHeaderViewInfoList.removeAt(i)
                notifyDataSetChanged()
                return true
            }
        }
        return false
    }

    override fun removeFooterView(v: View): Boolean {
        for (i in 0..(mFooterViewInfoList.size - 1)) {
            if (mFooterViewInfoList[i].view === v) {
                mFooterViewInfoList.removeAt(i)
                notifyDataSetChanged()
                return true
            }
        }
        return false
    }

    /**
     * Clearing leaves the type counter as it is, so headers added later still get fresh types.
     */
    override fun removeAllHeaderView() {
        if (!mHeaderViewInfoList.isEmpty()) {
            mHeaderViewInfoList.clear()
            notifyDataSetChanged()
        }
    }

    override fun removeAllFooterView() {
        if (!mFooterViewInfoList.isEmpty()) {
            mFooterViewInfoList.clear()
            notifyDataSetChanged()
        }
    }

    override fun addHeaderView(view: View) {
        // The post-increment gives this header the current counter value and moves the counter on
        // for the next one.
        mHeaderViewInfoList.add(FixedViewInfo(nextHeaderViewType++, view))
        notifyDataSetChanged()
    }


    override fun addFooterView(view: View) {
        mFooterViewInfoList.add(FixedViewInfo(nextFooterViewType++, view))
        notifyDataSetChanged()
    }


    /**
     * Views are compared by identity, not by equals.
     */
    override fun containsFooterView(v: View) = mFooterViewInfoList.any { it.view === v }

    override fun containsHeaderView(v: View) = mHeaderViewInfoList.any { it.view === v }

    /**
     * GONE hides the views but keeps their positions, so headersCount and getItemCount do not
     * change.
     */
    override fun setHeaderVisibility(shouldShow: Boolean) {
        for (info in mHeaderViewInfoList) {
            info.view.visibility = if (shouldShow) View.VISIBLE else View.GONE
        }
        notifyDataSetChanged()
    }

    override fun setFooterVisibility(shouldShow: Boolean) {
        for (info in mFooterViewInfoList) {
            info.view.visibility = if (shouldShow) View.VISIBLE else View.GONE
        }
        notifyDataSetChanged()
    }
}
