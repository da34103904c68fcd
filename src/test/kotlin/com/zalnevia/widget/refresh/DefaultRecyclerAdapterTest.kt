/*
 * Walks one DefaultRecyclerAdapter through its list operations and checks both the data left and
 * every observer event, in order. Each step's expected event appears in the final list, so a
 * change in any one notification shows up there as a mismatch.
 */
package com.zalnevia.widget.refresh

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DefaultRecyclerAdapterTest {

    class Item(var name: String)

    @Test
    fun listOperationsKeepDataAndNotifications() {
        val adapter = DefaultRecyclerAdapter<Item> { _, parent, _ ->
            object : DataViewHolder<Item>(TextView(parent.context)) {
                override fun bind(data: Item, position: Int) { (itemView as TextView).text = "$position ${data.name}" }
                override fun onClick(v: View?) {}
            }
        }
        val events = mutableListOf<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { events += "insert $start $count" }
            override fun onItemRangeRemoved(start: Int, count: Int) { events += "remove $start $count" }
            override fun onItemRangeChanged(start: Int, count: Int) { events += "change $start $count" }
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) { events += "move $from $to" }
        })

        adapter.addAll(listOf(Item("a"), Item("b"), Item("c")))
        adapter.add(Item("x"), 1)
        /**
         * Index 99 is past the end of four items, so z is appended at 4 and reported as insert 4
         * 1.
         */
        adapter.add(Item("z"), 99)
        /**
         * Index 5 on five items is out of range: removeAt returns false and sends no event.
         */
        assertFalse(adapter.removeAt(5))
        adapter.replace(Item("B"), 2)
        /**
         * The swap is reported as a single move from 0 to 1, giving x, a, B, c, z.
         */
        adapter.swap(0, 1)
        /**
         * observeItem runs the block on item 4 in place and reports change 4 1, though the list
         * itself is unchanged.
         */
        adapter.observeItem(4) { name = "Z" }
        adapter.removeAt(3)
        assertEquals(listOf("x", "a", "B", "Z"), adapter.data.map { it.name })

        val holder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        /**
         * Binding passes the position, so row 2 shows "2 B".
         */
        adapter.onBindViewHolder(holder, 2)
        assertEquals("2 B", (holder.itemView as TextView).text.toString())

        /**
         * clear reports one removal of all four rows, remove 0 4.
         */
        adapter.clear()
        assertEquals(0, adapter.itemCount)
        assertEquals(listOf("insert 0 3", "insert 1 1", "insert 4 1", "change 2 1", "move 0 1",
                "change 4 1", "remove 3 1", "remove 0 4"), events)
    }
}
