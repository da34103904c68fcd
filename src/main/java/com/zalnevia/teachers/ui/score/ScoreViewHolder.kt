/*
 * Shows one student's score in a list row, with an expandable block of per-subject rows under it.
 * A tap passes the current adapter position to `listener`, and the caller decides what to do with
 * it. Each `bind` fills the header texts, then rebuilds the detail block. First it moves the old
 * detail rows into `cachedSubjectScore` and clears the container, then it reuses those rows before
 * inflating any new ones. The `BooleanWrapper` flag controls whether the block is shown and how
 * the arrow is turned.
 */
package com.zalnevia.teachers.ui.score

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.BooleanWrapper
import com.zalnevia.teachers.model.SScore
import com.zalnevia.widget.refresh.DataViewHolder

class ScoreViewHolder(itemView: View, private val listener: (Int) -> Unit) :
    DataViewHolder<Pair<SScore, BooleanWrapper>>(itemView), View.OnClickListener {

    private val tvStudentName: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_student_name)
    }
    private val tvStudentNo: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_student_no) }
    private val tvScore: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_student_score) }
    private val tvRank: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_rank) }
    private val ivArrow: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_arrow) }
    private val llSubjectScoreDetail: LinearLayout by lazy {
        itemView.findViewById<LinearLayout>(R.id.ll_subject_score_detail)
    }
    /**
     * Holds detail rows that are no longer in the container: `cacheChild` adds to it and `getView`
     * takes from it. Any rows left over stay here between binds.
     */
    private val cachedSubjectScore = arrayListOf<View>()

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // `adapterPosition` is `NO_POSITION` when the item was removed or a layout is pending, and
        // such taps are ignored.
        if (adapterPosition != RecyclerView.NO_POSITION) listener(adapterPosition)
    }

    override fun bind(data: Pair<SScore, BooleanWrapper>, position: Int) {
        tvStudentName.text = data.first.student.name
        tvStudentNo.text = "学号: ${data.first.student.student?.no}"
        tvScore.text = "分数: ${data.first.total}"
        tvRank.text = "班级排名: ${data.first.cranking}"

        // This must run before the loop below, or the rows from the previous bind would stay and
        // the new rows would be added after them.
        cacheChild()

        if (data.first.details.isNotEmpty()) {
            // True shows the rows and turns the arrow 180 degrees; false hides the block and puts
            // the arrow back at 0.
            if (data.second.value) {
                llSubjectScoreDetail.visibility = View.VISIBLE
                ivArrow.rotation = 180F
            } else {
                llSubjectScoreDetail.visibility = View.GONE
                ivArrow.rotation = 0F
            }
            // If the last bind had 3 rows and this one has 2, both come from the cache and one
            // stays cached.
            for (subject in data.first.details) {
                val view = getView()
                view.findViewById<TextView>(R.id.tv_s_subject).text = subject.subject
                view.findViewById<TextView>(R.id.tv_s_score).text = "${subject.score}分"
                view.findViewById<TextView>(R.id.tv_s_rank).text = "第 ${subject.cranking} 名"
                llSubjectScoreDetail.addView(view)
            }
        } else {
            // `cacheChild` has already emptied the container, so it only needs hiding.
            llSubjectScoreDetail.visibility = View.GONE
            ivArrow.rotation = 0F
        }
    }

    // Moves the current detail rows into the reuse cache and clears the container.
    private fun cacheChild() {
        with(llSubjectScoreDetail) {
            // When `childCount` is 0, the range `0..-1` is empty and nothing is cached.
            for (i in 0..(childCount - 1)) {
                cachedSubjectScore.add(this.getChildAt(i))
            }
        }
        llSubjectScoreDetail.removeAllViews()
    }

    // Reuses a cached detail row if available, otherwise inflates a new one.
    private fun getView(): View {
        return if (cachedSubjectScore.isEmpty()) {
            // The container is passed as the parent so the row gets `LinearLayout` params, and
            // `false` leaves attaching to `bind`.
            LayoutInflater.from(itemView.context)
                .inflate(R.layout.item_single_subject_score, llSubjectScoreDetail, false)
        } else {
            // The cached rows were detached by `removeAllViews`, so they can be added again.
            cachedSubjectScore.removeAt(0)
        }
    }
}
