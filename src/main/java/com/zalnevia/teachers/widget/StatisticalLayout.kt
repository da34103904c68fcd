/*
 * A LinearLayout that inflates layout_statistical into itself and shows a count and an item label
 * in two text views. Either text can be preset from the statistical_count and statistical_item XML
 * attributes. Selected and activated states are set on both text views as well as on the layout
 * itself.
 */
package com.zalnevia.teachers.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.zalnevia.teachers.R

class StatisticalLayout : LinearLayout {
    private val tvCount: TextView by lazy { findViewById<TextView>(R.id.tv_statistical_count) }
    private val tvItem: TextView by lazy { findViewById<TextView>(R.id.tv_statistical_item) }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleRes: Int = 0) : super(context, attrs, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.layout_statistical, this)
        context.obtainStyledAttributes(attrs, R.styleable.StatisticalLayout, 0, 0).run {
            // hasValue keeps the texts from the inflated layout when an attribute is absent. A
            // count that is present is read as an integer and shown as its decimal string.
            if(hasValue(R.styleable.StatisticalLayout_statistical_count)){
                setCount(getInteger(R.styleable.StatisticalLayout_statistical_count, 0).toString())
            }
            if(hasValue(R.styleable.StatisticalLayout_statistical_item)){
                setItem(getString(R.styleable.StatisticalLayout_statistical_item))
            }
            // recycle releases the TypedArray after both reads, so it must not be used afterwards.
            recycle()
        }
    }

    override fun setSelected(selected: Boolean) {
        tvCount.isSelected = selected
        tvItem.isSelected = selected
        super.setSelected(selected)
    }

    override fun setActivated(activated: Boolean) {
        tvCount.isActivated = activated
        tvItem.isActivated = activated
        super.setActivated(activated)
    }

    /**
     * Takes a String, so callers convert numbers first, as LinearSpreadLayout does with
     * data.second.toString().
     */
    fun setCount(count: String) {
        tvCount.text = count
    }

    fun setItem(item: String) {
        tvItem.text = item
    }
}
