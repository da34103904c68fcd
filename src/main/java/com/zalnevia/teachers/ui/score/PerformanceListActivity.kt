/*
 * Lists class scores in a swipe-refresh list whose loading is handled by a ListPresenter built
 * around CScoreManager. Tapping a row opens ClassPerformanceActivity for that exam and class.
 * onInitView sets up the title bar, the background and the row dividers. onInitData then wires the
 * list, adapter and manager together and starts the first load.
 */
package com.zalnevia.teachers.ui.score

import android.os.Bundle
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.app.components.ListPresenter
import com.zalnevia.teachers.model.CScore
import com.zalnevia.teachers.network.manager.CScoreManager
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.Divider
import com.zalnevia.widget.refresh.SwipeRecyclerView

class PerformanceListActivity : BaseActivity() {

    private val swipeRecycler: SwipeRecyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.swipe_recycler) }

    override fun onInitView() {
        super.onInitView()

        val title = this.title!!
        title.setTitle("成绩列表")
        title.setImageResId(R.mipmap.common_nav_icon_back)
        title.setOnBackClickListener { this@PerformanceListActivity.finish() }

        // The background of the shared root layout is set to the h5 color for this screen.
        this.findViewById<FrameLayout>(R.id.fl_root).setBackgroundColor(resources.getColor(R.color.h5))

        this.swipeRecycler.recyclerView
            .addItemDecoration(Divider(this@PerformanceListActivity, 14, 0, 14, 0))
    }

    override fun onInitData() {
        super.onInitData()
        // The presenter is built with its layout, adapter, manager, empty hint and error image,
        // and refresh() triggers the first load. The !! throws if build() returns null.
        ListPresenter.Builder<CScore>(this)
            .layout(this.swipeRecycler)
            .adapter(this.adapter)
            .manager(CScoreManager())
            .emptyHint("暂时没有任何成绩哦！")
            .errorImageRes(R.mipmap.common_illustration_03)
            .build()!!
            .refresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_common_swipe_list
    }

    /**
     * Lazy creation lets the row listener refer back to this.adapter. The listener runs only on a
     * click, after the adapter exists, so it reads the data list current at tap time.
     */
    private val adapter: DefaultRecyclerAdapter<CScore> by lazy {
        DefaultRecyclerAdapter<CScore>(
            { inflater: LayoutInflater, parent: ViewGroup, _: Int ->
                val view = inflater.inflate(R.layout.item_class_performance, parent, false)
                // The exam and class ids are sent as String extras under EXTRA_EXAM_ID and
                // EXTRA_CLASS_ID, built from the CScore at the tapped position.
                val listener: (Int) -> Unit = { position ->
                    val score = this.adapter.data[position]
                    val bundle = Bundle()
                    bundle.putString("EXTRA_EXAM_ID", score.exam.examId.toString())
                    bundle.putString("EXTRA_CLASS_ID", score.clazz.classId.toString())

                    val intent = Intent(
                        this@PerformanceListActivity,
                        ClassPerformanceActivity::class.java
                    )
                    intent.putExtras(bundle)
                    this@PerformanceListActivity.startActivity(intent)
                }
                // Every view type gets the same holder, because the third factory argument is
                // ignored.
                ClassPerformanceViewHolder(view, listener)
            }
        )
    }

}
