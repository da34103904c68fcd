/*
 * Joins header ItemViews, child adapters, single ItemViews and footer ItemViews into one
 * RecyclerView adapter. Its zones form a chain linked by setSupportItemTypeZone: header, then the
 * first adapter zone, then zones added later, then the footer. Item count, view types, holder
 * creation and binding all start at the header zone, which handles its own positions and passes
 * the rest along. Lifecycle callbacks reach every child adapter by walking the chain from the
 * first adapter zone. Observers registered here are also registered on each child adapter, wrapped
 * in Shifted so child positions become positions in the joined list.
 */
package com.zalnevia.widget.multitype

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.zalnevia.widget.refresh.DataViewHolder

/**
 * RecyclerView复杂UI数据Adapter
 * 由头部、ItemView、子Adapter和脚部依次串联组成
 */
class MultiTypeAdapter(adapter: RecyclerView.Adapter<DataViewHolder<Any>>) :RecyclerView.Adapter<DataViewHolder<Any>>(){

    /**
     * The header zone starts the chain, and the footer stays at its end because every new zone is
     * linked to it.
     */
    private val header:ItemTypeZone = ScatteredItemTypeZone()
    private val footer:ItemTypeZone = ScatteredItemTypeZone()
    /**
     * Always an adapter zone holding the constructor's adapter; the lifecycle and observer loops
     * start here.
     */
    private val firstTypeZone:ItemTypeZone = AdapterItemTypeZone()
    /**
     * The zone just before the footer; addAdapter and addItemView link new zones after it and then
     * move it forward.
     */
    private var lastTypeZone:ItemTypeZone = firstTypeZone
    // This adapter's observers, kept so that an adapter added later gets them too.
    private val observers = ArrayList<RecyclerView.AdapterDataObserver>()

    /**
     * Links header to the first zone; since lastTypeZone still equals firstTypeZone here, the last
     * line links the first zone to the footer.
     */
    init {
        header.setSupportItemTypeZone(firstTypeZone)
        (firstTypeZone as AdapterItemTypeZone).adapter = adapter
        lastTypeZone.setSupportItemTypeZone(footer)
    }

    /**
     * The header's size counts every zone after it, so this is the whole list's count.
     */
    override fun getItemCount(): Int {
        return header.size()
    }

    override fun onBindViewHolder(holder: DataViewHolder<Any>?, position: Int) {
        // The header binds positions below its own ItemView count and passes the rest down the
        // chain, reduced by that count.
        header.bindViewHolder(holder!!, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): DataViewHolder<Any> {
        // viewType is what getItemViewType produced; its level bits tell the header how many zones
        // to pass it through before a zone creates the holder.
        return header.createViewHolder(parent!!,viewType)
    }

    override fun onViewRecycled(holder: DataViewHolder<Any>?) {
        super.onViewRecycled(holder)
        if (firstTypeZone is AdapterItemTypeZone){
            firstTypeZone.adapter!!.onViewRecycled(holder)
        }
        // The walk follows support links until null; the footer has no support zone set, so it
        // ends there, and each adapter zone's adapter gets the same holder.
        var supportZone = getSupportZone(firstTypeZone)
        while (supportZone!=null){
            if (supportZone is AdapterItemTypeZone){
                supportZone.adapter!!.onViewRecycled(holder)
            }
            supportZone = getSupportZone(supportZone)
        }
    }

    /**
     * Same chain walk as onViewRecycled, forwarding the attach to every child adapter.
     */
    override fun onViewAttachedToWindow(holder: DataViewHolder<Any>?) {
        super.onViewAttachedToWindow(holder)
        if (firstTypeZone is AdapterItemTypeZone){
            firstTypeZone.adapter!!.onViewAttachedToWindow(holder)
        }
        var supportZone = getSupportZone(firstTypeZone)
        while (supportZone!=null){
            if (supportZone is AdapterItemTypeZone){
                supportZone.adapter!!.onViewAttachedToWindow(holder)
            }
            supportZone = getSupportZone(supportZone)
        }
    }

    override fun onViewDetachedFromWindow(holder: DataViewHolder<Any>?) {
        super.onViewDetachedFromWindow(holder)
        if (firstTypeZone is AdapterItemTypeZone){
            firstTypeZone.adapter!!.onViewDetachedFromWindow(holder)
        }
        var supportZone = getSupportZone(firstTypeZone)
        while (supportZone!=null){
            if (supportZone is AdapterItemTypeZone){
                supportZone.adapter!!.onViewDetachedFromWindow(holder)
            }
            supportZone = getSupportZone(supportZone)
        }
    }

    override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver?) {
        super.registerAdapterDataObserver(observer)
        observers.add(observer!!)
        if (firstTypeZone is AdapterItemTypeZone){
            firstTypeZone.adapter!!.registerAdapterDataObserver(Shifted(header, firstTypeZone, observer))
        }
        // The observer goes to each child adapter too, with the child's positions shifted past the
        // zones before it, so their own notify calls reach the same observer.
        var supportZone = getSupportZone(firstTypeZone)
        while (supportZone!=null){
            if (supportZone is AdapterItemTypeZone){
                supportZone.adapter!!.registerAdapterDataObserver(Shifted(header, supportZone, observer))
            }
            supportZone = getSupportZone(supportZone)
        }
    }

    override fun unregisterAdapterDataObserver(observer: RecyclerView.AdapterDataObserver?) {
        super.unregisterAdapterDataObserver(observer)
        // Removing it here also stops adapters added later from being given this observer.
        observers.remove(observer!!)
        if (firstTypeZone is AdapterItemTypeZone){
            firstTypeZone.adapter!!.unregisterAdapterDataObserver(Shifted(header, firstTypeZone, observer))
        }
        var supportZone = getSupportZone(firstTypeZone)
        while (supportZone!=null){
            if (supportZone is AdapterItemTypeZone){
                supportZone.adapter!!.unregisterAdapterDataObserver(Shifted(header, supportZone, observer))
            }
            supportZone = getSupportZone(supportZone)
        }
    }

    /**
     * Every child adapter is told it is attached to the same RecyclerView as this adapter.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView?) {
        super.onAttachedToRecyclerView(recyclerView)
        if (firstTypeZone is AdapterItemTypeZone){
            firstTypeZone.adapter!!.onAttachedToRecyclerView(recyclerView)
        }
        var supportZone = getSupportZone(firstTypeZone)
        while (supportZone!=null){
            if (supportZone is AdapterItemTypeZone){
                supportZone.adapter!!.onAttachedToRecyclerView(recyclerView)
            }
            supportZone = getSupportZone(supportZone)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView?) {
        super.onDetachedFromRecyclerView(recyclerView)
        if (firstTypeZone is AdapterItemTypeZone){
            firstTypeZone.adapter!!.onDetachedFromRecyclerView(recyclerView)
        }
        var supportZone = getSupportZone(firstTypeZone)
        while (supportZone!=null){
            if (supportZone is AdapterItemTypeZone){
                supportZone.adapter!!.onDetachedFromRecyclerView(recyclerView)
            }
            supportZone = getSupportZone(supportZone)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The result encodes a level and an index as laid out in ScatteredItemTypeZone, which
        // onCreateViewHolder decodes.
        return header.getItemTypeByPosition(position)
    }

    private fun getSupportZone(zone:ItemTypeZone):ItemTypeZone?{
        return zone.getSupportItemTypeZone()
    }

    fun addHeader(itemView:ItemView<Any,DataViewHolder<Any>>){
        addItemViewHeaderOrFooter(itemView)
    }

    /**
     * @param isHeader 是头true，还是脚false
     */
    fun addItemViewHeaderOrFooter(itemView:ItemView<Any,DataViewHolder<Any>>,
        isHeader:Boolean = true){
        // Either list changes where later items sit, so the whole set is reported changed.
        if (isHeader){
            (header as ScatteredItemTypeZone).headers.add(itemView)
        } else{
            (footer as ScatteredItemTypeZone).headers.add(itemView)
        }
        notifyDataSetChanged()
    }

    fun addAdapter(adapter: RecyclerView.Adapter<DataViewHolder<Any>>){
        val zone = AdapterItemTypeZone()
        zone.adapter = adapter
        // Observers already registered here are attached to the new adapter, so its notify calls
        // reach them shifted past all zones before it.
        observers.forEach { adapter.registerAdapterDataObserver(Shifted(header, zone, it)) }
        // The new zone takes over the link to the footer, then the old last zone points to it,
        // placing it just before the footer.
        zone.setSupportItemTypeZone(footer)
        lastTypeZone.setSupportItemTypeZone(zone)
        lastTypeZone = zone
        notifyDataSetChanged()
    }

    fun addItemView(itemView:ItemView<Any,DataViewHolder<Any>>){
        // A single ItemView becomes its own zone, appended before the footer the same way
        // addAdapter appends an adapter.
        val zone = HolderItemTypeZone(itemView)
        zone.setSupportItemTypeZone(footer)
        lastTypeZone.setSupportItemTypeZone(zone)
        lastTypeZone = zone
        notifyDataSetChanged()
    }

    /**
     * Hands a child adapter's changes to an observer of this adapter, moved past the zones before
     * the child's zone. Equal for the same zone and observer, so unregistering finds the one
     * registered.
     */
    private data class Shifted(val header: ItemTypeZone, val zone: ItemTypeZone,
        val observer: RecyclerView.AdapterDataObserver) : RecyclerView.AdapterDataObserver() {
        // A zone's size counts it and every zone after it, so the difference is what comes before.
        private fun shift(position: Int) = header.size() - zone.size() + position
        /**
         * onChanged carries no positions, so it passes through unshifted.
         */
        override fun onChanged() = observer.onChanged()
        /**
         * If header.size() is 11 and zone.size() is 4, the 7 items before the zone are added, so
         * child position 2 is reported as 9. Both sizes include the child's own items, so the
         * offset is the same whether or not the child updated its count before notifying.
         */
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) =
            observer.onItemRangeChanged(shift(positionStart), itemCount, payload)
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) =
            observer.onItemRangeInserted(shift(positionStart), itemCount)
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) =
            observer.onItemRangeRemoved(shift(positionStart), itemCount)
        /**
         * Both ends of a move lie in the same child, so both get the same offset.
         */
        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) =
            observer.onItemRangeMoved(shift(fromPosition), shift(toPosition), itemCount)
    }

}
