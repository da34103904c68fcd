/*
 * Shows a name and a value in two text views from a layout inflated into this ConstraintLayout.
 * Either may come from the info_name and info_value XML attributes or be set later through the
 * setters.
 */
package com.zalnevia.teachers.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.zalnevia.teachers.R

class TaskInfoLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleRes) {

    private val tvTaskValue: TextView by lazy { findViewById<TextView>(R.id.tv_task_info_value) }
    private val tvTaskName: TextView by lazy { findViewById<TextView>(R.id.tv_task_info_name) }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_task_info, this)
        // Each attribute is applied only when present, which happens after inflation so the lazy
        // lookups find their views. The typed array is then recycled.
        context.obtainStyledAttributes(attrs, R.styleable.TaskInfoLayout, 0, 0).apply {
            if (hasValue(R.styleable.TaskInfoLayout_info_name)) {
                setTaskName(getString(R.styleable.TaskInfoLayout_info_name)!!)
            }
            if (hasValue(R.styleable.TaskInfoLayout_info_value)) {
                setTaskValue(getString(R.styleable.TaskInfoLayout_info_value)!!)
            }
        }.recycle()
    }

    fun setTaskValue(value: String) {
        tvTaskValue.text = value
    }

    fun setTaskName(name: String) {
        tvTaskName.text = name
    }


}
