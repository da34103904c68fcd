/*
 * Binds one CScore row: the class name, the exam's update time, the exam name and type, and a
 * marker shown only while the exam's scores have not been entered. The whole row is clickable, and
 * a click reaches the owner's listener as the holder's adapter position.
 */
package com.zalnevia.teachers.ui.score

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.CScore
import com.zalnevia.widget.refresh.DataViewHolder

class ClassPerformanceViewHolder(
    itemView: View,
    private val listener: (Int) -> Unit
) : DataViewHolder<CScore>(itemView) {

    private val tvClassName: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_class_name) }

    private val tvDate: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_date) }

    private val tvExamName: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_exam_name) }

    private val tvExamType: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_exam_type) }

    private val tvPerformanceUnRecord: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_performance_un_record) }

    init {
        // The holder is its own click listener, and onClick below receives each click on the row.
        itemView.setOnClickListener(this)
    }

    override fun bind(data: CScore, position: Int) {
        this.tvClassName.text = data.clazz.name
        // The update time is formatted with the pattern MM/dd HH:mm, so the year and seconds are
        // not shown.
        this.tvDate.text = data.exam.updateTime.dateFormat("MM/dd HH:mm")
        this.tvExamName.text = data.exam.name
        this.tvExamType.text = data.exam.typeName

        // Both branches set the visibility because holders are reused, and a row would otherwise
        // keep the marker state of the row bound before it. INVISIBLE keeps the marker's space, so
        // the layout does not shift.
        if (data.enter) {
            this.tvPerformanceUnRecord.visibility = View.INVISIBLE
        } else {
            this.tvPerformanceUnRecord.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        // The position can be NO_POSITION while the item is being removed or laid out, and then
        // the click is dropped.
        if (adapterPosition != RecyclerView.NO_POSITION) listener(adapterPosition)
    }

}
