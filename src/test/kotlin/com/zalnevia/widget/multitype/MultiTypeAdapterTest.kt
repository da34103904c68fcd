/*
 * Tests MultiTypeAdapter, which chains a first adapter, headers, single item views, further
 * adapters and footers into one list. item() and list() build zones whose holder factories record
 * each viewType they receive into createdTypes. A test can then check that the combined adapter
 * turns its own view type back into the zone's type. Holders are created and bound by hand with a
 * detached FrameLayout as parent, and no RecyclerView lays them out.
 */
package com.zalnevia.widget.multitype

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.zalnevia.widget.refresh.BaseRecyclerAdapter
import com.zalnevia.widget.refresh.DataViewHolder
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MultiTypeAdapterTest {

    /**
     * Shared by every zone factory. JUnit's new instance per test makes it start empty in each
     * test.
     */
    private val createdTypes = mutableListOf<Int>()

    private class TextHolder(view: TextView) : DataViewHolder<Any>(view) {
        override fun bind(data: Any, position: Int) { (itemView as TextView).text = data.toString() }
        override fun onClick(v: View?) {}
    }

    /**
     * A one-row zone that shows text and reports type as its item type.
     */
    private fun item(text: String, type: Int) = object : DefaultItemView<Any, DataViewHolder<Any>>(text, type) {
        override fun createViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder<Any> {
            createdTypes += viewType
            return TextHolder(TextView(parent.context))
        }
    }

    /**
     * A plain list zone. Its factory sees the type DefaultRecyclerAdapter reports, 0 in these
     * tests.
     */
    private fun list(vararg items: String) = DefaultRecyclerAdapter<Any> { _, parent, viewType ->
        createdTypes += viewType
        TextHolder(TextView(parent.context))
    }.apply { addAll(items.toList()) }

    @Test
    fun zonesChainHeadersAdaptersItemsAndFooters() {
        // The first adapter goes to the constructor, yet the header is expected before it, so
        // headers lead the list whatever the order of the calls.
        val adapter = MultiTypeAdapter(list("a0", "a1"))
        adapter.addHeader(item("header", 3))
        adapter.addItemView(item("single", 5))
        adapter.addAdapter(list("b0"))
        adapter.addItemViewHeaderOrFooter(item("footer", 7), false)

        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val shown = (0 until adapter.itemCount).map { position ->
            val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position))
            adapter.onBindViewHolder(holder, position)
            (holder.itemView as TextView).text.toString()
        }
        // Header 1 + first adapter 2 + single item 1 + added adapter 1 + footer 1 = 6 rows, in
        // that order.
        assertEquals(listOf("header", "a0", "a1", "single", "b0", "footer"), shown)
        // Each zone gets back the item type it reported
        assertEquals(listOf(3, 0, 0, 5, 0, 7), createdTypes)
    }

    @Test
    fun anAdaptersOwnViewTypeReachesIt() {
        val typed = object : BaseRecyclerAdapter<Any, DataViewHolder<Any>>() {
            // Reports type 2 for every row. The combined adapter must hand 2 back to this
            // adapter's own onCreateViewHolder.
            override fun getItemViewType(position: Int) = 2
            override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): DataViewHolder<Any> {
                createdTypes += viewType
                return TextHolder(TextView(parent!!.context))
            }
        }.apply { add("x") }
        val adapter = MultiTypeAdapter(typed)
        adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0))
        assertEquals(listOf(2), createdTypes)
    }

    @Test
    fun positionsPast2047StillReachTheirZone() {
        val adapter = MultiTypeAdapter(list("a0"))
        adapter.addHeader(item("h0", 3))
        adapter.addHeader(item("h1", 4))
        adapter.addItemView(item("single", 5))
        // Two headers, a0, the single item and 2100 rows put the footer at 2 + 1 + 1 + 2100 =
        // 2104, past 2047.
        adapter.addAdapter(list(*Array(2100) { "b$it" }))
        adapter.addItemViewHeaderOrFooter(item("footer", 7), false)

        val last = adapter.itemCount - 1
        val holder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(last))
        adapter.onBindViewHolder(holder, last)
        assertEquals("footer", (holder.itemView as TextView).text.toString())
        // Only the footer's holder was created, with the footer's own type, 7.
        assertEquals(listOf(7), createdTypes)
    }

    @Test
    fun childNotificationsReachObserversAtListPositions() {
        val first = list("a0", "a1")
        val adapter = MultiTypeAdapter(first)
        adapter.addHeader(item("header", 3))
        val seen = mutableListOf<String>()
        val observer = object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { seen += "changed $positionStart" }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { seen += "inserted $positionStart" }
        }
        adapter.registerAdapterDataObserver(observer)
        // An adapter added while observed
        val later = list("b0")
        adapter.addAdapter(later)

        // Index 1 of the first adapter lies after the one header, so the observer sees list
        // position 2.
        first.replace("A1", 1)
        // b1 goes to index 1 of the later adapter. The list runs header 0, a0 1, a1 2, b0 3, so
        // the insertion is reported at 4.
        later.add("b1")
        assertEquals(listOf("changed 2", "inserted 4"), seen)
        adapter.unregisterAdapterDataObserver(observer)
    }
}
