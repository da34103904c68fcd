/*
 * Holds a run of ItemViews at one point in a zone chain and passes positions past them to the next
 * zone. Each zone a position passes raises the level bits by one, and createViewHolder lowers them
 * again on the way back until level 0 is reached.
 */
package com.zalnevia.widget.multitype

import android.view.ViewGroup

import com.zalnevia.widget.refresh.DataViewHolder

import java.util.ArrayList

/**
 * 这是里面可以随机放置各种ItemView的类型
 * 生成的类型：高8位表示层级，0表示在当前Zone，否则交给上层Zone处理；
 * ItemView的类型左移14位存放；低14位表示在headers中的位置
 */
class ScatteredItemTypeZone():ItemTypeZone {

    var headers = ArrayList<ItemView<Any,DataViewHolder<Any>>>()
    private var upperItemTypeZone:ItemTypeZone? = null

    override fun getSupportItemTypeZone(): ItemTypeZone? {
        return upperItemTypeZone
    }

    override fun setSupportItemTypeZone(typeZone: ItemTypeZone) {
        this.upperItemTypeZone = typeZone
    }

    override fun bindViewHolder(holder: DataViewHolder<Any>, position: Int) {
        if (position<length()){
            headers[position].bindViewHolder(holder,position)
        } else{
            // Positions past the end of the chain are ignored.
            if (upperItemTypeZone!=null) upperItemTypeZone!!.bindViewHolder(holder, position - length())
        }
    }

    override fun getItemTypeByPosition(position: Int): Int {
        val pos = getPosition(position)
        return if (pos<length()){
            // With 2 ItemViews here, position 5 goes on as (1 shl 24) or 3, while position 1 with
            // ItemView type 5 returns (5 shl 14) or 1.
            genType(getLevel(position), headers[pos].itemViewType(), pos)
        } else{
            if (upperItemTypeZone!=null) upperItemTypeZone!!.getItemTypeByPosition(
                genType(getLevel(position)+1,0,pos-length()))
            else{
                -1
            }
        }
    }

    override fun createViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder<Any> {
        // (5 shl 14) or 1 creates from headers[1] with type 5; (1 shl 24) or 3 goes up one zone as
        // 3.
        return if (getLevel(viewType)==0) headers[getPosition(viewType)].createViewHolder(parent,
            getRealType(viewType))
        else upperItemTypeZone!!.createViewHolder(parent, reduceLevel(viewType))
    }

    override fun size(): Int {
        // Counts this zone and every zone after it, which MultiTypeAdapter's item count and
        // Shifted offsets rely on.
        return length()+ (upperItemTypeZone?.size()?:0)
    }

    private fun length():Int{
        return headers.size
    }

    private fun getLevel(position: Int):Int{
        return (position and 0xff000000.toInt()) shr 24
    }

    private fun genType(level:Int, type:Int, position: Int):Int{
        return (level shl 24) or (type shl 14) or position
    }

    private fun getPosition(position: Int):Int{
        // Only the low 14 bits, below the type, are kept, so the index read back is 0 to 16383.
        return position and 0x3fff
    }

    private fun getRealType(type: Int) = (type and 0x1FFFC00) ushr 14

    private fun reduceLevel(oldType: Int) = (oldType shl 8).shr(8) or (getLevel(oldType) -1).shl(24)

}
