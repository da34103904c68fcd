/*
 * Drives SwipeRecyclerView in a real activity: the refresh and load-more callbacks, the footer
 * delegate that shows loading state, and header rows kept across adapter changes. The Footer fake
 * records which state methods the view calls, so a test can check their order. Each scroll is
 * followed by idling the main looper, which lets the queued layout and the load-more check run.
 */
package com.zalnevia.widget.refresh

import android.content.Context
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SwipeRecyclerViewTest {

    /**
     * Records every state call. The reload listener is ignored because no test clicks it.
     */
    private class Footer(context: Context) : LoadingStateDelegate {
        val calls = mutableListOf<String>()
        private val view = TextView(context)
        override fun root(): View = view
        override fun hide() { calls += "hide" }
        override fun onLoading() { calls += "loading" }
        override fun onLoaded() { calls += "loaded" }
        override fun onLoadComplete() { calls += "complete" }
        override fun onLoadError(errorMsg: String?) { calls += "error" }
        override fun setOnReloadClickListener(listener: View.OnClickListener) {}
        override fun onLoadEmpty(empty: String?) { calls += "empty" }
    }

    private fun texts() = DefaultRecyclerAdapter<String> { _, parent, _ ->
        object : DataViewHolder<String>(TextView(parent.context)) {
            override fun bind(data: String, position: Int) { (itemView as TextView).text = data }
            override fun onClick(v: View?) {}
        }
    }

    private fun swipe(): SwipeRecyclerView {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The list goes in the activity's content view, so it lays out rows when the looper idles.
        return SwipeRecyclerView(activity).also { activity.setContentView(it) }
    }

    @Test
    fun refreshThenLoadMoreUntilComplete() {
        val swipe = swipe()
        val adapter = texts()
        val footer = Footer(swipe.context)
        var refreshes = 0
        var loads = 0
        swipe.setAdapter(adapter)
        swipe.loadingDelegate = footer
        swipe.onRefreshingListener = { refreshes++ }
        swipe.onLoadingListener = { loads++ }

        swipe.onRefresh()
        adapter.addAll((1..40).map { "item $it" })
        swipe.loadSate = SwipeRecyclerView.ON_LOADED
        assertEquals(1, refreshes)
        // The footer is the last row, after the 40 items
        assertEquals(41, swipe.recyclerView.adapter.itemCount)

        // Reaching the footer row, 40, triggers one load-more once the looper runs.
        swipe.recyclerView.scrollToPosition(40)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, loads)
        // Row 40 is the delegate's own view, so the footer is laid out as a real list row.
        assertSame(footer.root(), swipe.recyclerView.layoutManager.findViewByPosition(40))

        // Once complete, reaching the end again asks for nothing more
        swipe.loadSate = SwipeRecyclerView.ON_COMPLETE
        swipe.recyclerView.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        swipe.recyclerView.scrollToPosition(40)
        shadowOf(Looper.getMainLooper()).idle()
        // Still 1: after ON_COMPLETE, leaving the end and reaching it again asks for nothing more.
        assertEquals(1, loads)
        // Exactly three state calls in this order, across refresh, one load-more and completion.
        // The second reach to the end adds none.
        assertEquals(listOf("loading", "loaded", "complete"), footer.calls)
    }

    @Test
    fun anEmptyListWithTheDefaultFooterLoadsNothingMore() {
        val swipe = swipe()
        var loads = 0
        swipe.setAdapter(texts())
        swipe.onLoadingListener = { loads++ }
        // No delegate and no rows: layout runs on idle and is expected not to call
        // onLoadingListener.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, loads)
    }

    @Test
    fun headersKeepTheirRowsAndTheAdaptersChangesMovePastThem() {
        val swipe = swipe()
        // With no item animator, changes show in the laid-out rows as soon as the looper idles.
        swipe.recyclerView.itemAnimator = null
        val looper = shadowOf(Looper.getMainLooper())
        fun row(position: Int) = swipe.recyclerView.layoutManager.findViewByPosition(position)
        val first = texts().apply { addAll(listOf("a", "b")) }
        swipe.setAdapter(first)
        val (h1, h2, h3) = List(3) { TextView(swipe.context) }
        swipe.addHeaderView(h1)
        swipe.addHeaderView(h2)
        swipe.removeHeaderView(h1)
        swipe.addHeaderView(h3)
        looper.idle()
        // h1 was removed, so h2 takes row 0 and h3, added after it, takes row 1: headers keep the
        // order they were added in.
        assertSame(h2, row(0))
        assertSame(h3, row(1))

        first.replace("B", 1)
        looper.idle()
        // Adapter row 1 lies after the two headers, at list row 2 + 1 = 3.
        assertEquals("B", (row(3) as TextView).text.toString())

        // An adapter set while the list shows
        val second = texts()
        swipe.setAdapter(second)
        looper.idle()
        second.add("x")
        looper.idle()
        // The new adapter's first row shows at row 2, after the headers. The headers survive
        // setAdapter, and inserts from the new adapter reach the list.
        assertEquals("x", (row(2) as TextView).text.toString())
    }
}
