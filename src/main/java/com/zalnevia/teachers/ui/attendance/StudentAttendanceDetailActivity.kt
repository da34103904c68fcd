/*
 * Shows one student's attendance records for a chosen day, filtered by attendance condition. The
 * lazy manager reads the student id and date from the launching intent, and the lazy presenter
 * ties that manager, the swipe list and the adapter together. The first refresh in onInitData is
 * what forces both into existence. Picking a date or condition in a dialog updates the manager and
 * refreshes the list, and so does an EventBus message. Tapping a row with empty attendance text
 * opens AbsenceSettingActivity, and a notice banner raised by the manager opens a web page.
 */
package com.zalnevia.teachers.ui.attendance

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.TimePickerView
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.app.components.ListPresenter
import com.zalnevia.teachers.model.Attendance
import com.zalnevia.teachers.model.MsgWhat
import com.zalnevia.teachers.network.manager.StudentAttendanceManager
import com.zalnevia.teachers.ui.dialog.GridSelectDialog
import com.zalnevia.teachers.ui.web.WebViewActivity
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.Divider
import com.zalnevia.widget.refresh.SwipeRecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar
import java.util.Date

class StudentAttendanceDetailActivity : BaseActivity() {

    internal val clNotice by lazy { findViewById<ConstraintLayout>(R.id.cl_notice) }
    internal val tvNotice by lazy { findViewById<TextView>(R.id.tv_notice) }

    private val tvStudentInfo by lazy { findViewById<TextView>(R.id.tv_student_info) }
    internal val tvDate by lazy { findViewById<TextView>(R.id.tv_attendance_date) }
    internal val tvCondition by lazy { findViewById<TextView>(R.id.tv_attendance_condition) }
    private val swipeRecyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.swipe_recycler) }
    /**
     * Set only inside the manager initializer and the date picker, so any reader must run after
     * manager has been touched; the refresh in onInitData does that before any row can be tapped.
     */
    private lateinit var mDate: Date
    /**
     * Position in the condition dialog, kept so the dialog reopens with the last choice checked;
     * it starts at 0, the first entry, which means all records.
     */
    private var selectedIndex = 0

    internal val adapter: DefaultRecyclerAdapter<Attendance> by lazy {
        DefaultRecyclerAdapter<Attendance>(
                { inflater, parent, _ ->
                    AttendanceViewHolder(
                            inflater.inflate(
                                    R.layout.item_attendance,
                                    parent,
                                    false
                            )
                    ) {
                        val bean = adapter.data[it]
                        // Only rows whose attendance text is empty open the absence editor; the
                        // record id and the current day's epoch millis, as a string, are passed
                        // along.
                        if (bean.attendanceText == "") {
                            val intent = Intent(this@StudentAttendanceDetailActivity, AbsenceSettingActivity::class.java)
                            val bundle = Bundle()
                            bundle.putString("EXTRA_ATTENDANCE_ID", bean.attendanceId)
                            bundle.putString("EXTRA_DATA", mDate.time.toString())
                            intent.putExtras(bundle)
                            startActivity(intent)
                        }
                    }
                }
        )
    }

    internal val manager by lazy {
        val studentId = intent.getStringExtra(EXTRA_STUDENT_ID)
        // The date extra is epoch millis stored as a string; a missing or non-numeric value makes
        // toLong throw while the manager is first built.
        val dateMillis = intent.getStringExtra(EXTRA_DATE).toLong()
        mDate = Date(dateMillis)
        tvDate.text = dateMillis.dateFormat("yyyy/MM/dd")
        StudentAttendanceManager(studentId, dateMillis).apply {
            // The listener gets a prompt text and a tracking URL; it reveals the banner hidden in
            // onInitView and makes tapping it open that URL in WebViewActivity.
            setListener { tprompt, track ->
                clNotice.visibility = View.VISIBLE
                tvNotice.text = tprompt
                tvNotice.isSelected = true
                clNotice.setOnClickListener {
                    val intent = Intent(this@StudentAttendanceDetailActivity, WebViewActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("EXTRA_URL", track)
                    bundle.putString("EXTRA_TITLE", "离校追踪")
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            }
        }
    }

    internal val presenter by lazy {
        ListPresenter.Builder<Attendance>(this)
                .manager(manager)
                .layout(swipeRecyclerView)
                .adapter(adapter)
                .emptyHint("暂时没有任何考勤哦!")
                .errorImageRes(R.mipmap.common_illustration_02)
                .isLoadEnable(true)
                .build()!!
    }

    override fun getLayoutId(): Int = R.layout.activity_student_attendance_detail

    override fun onInitView() {
        super.onInitView()
        title!!.run {
            setTitle("学生考勤")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
        }

        findViewById<View>(R.id.ll_attendance_date).setOnClickListener { selectDate() }
        findViewById<View>(R.id.ll_attendance_type).setOnClickListener { selectAttendanceType() }

        tvStudentInfo.text = intent.getStringExtra(EXTRA_STUDENT_NAME)
        tvCondition.text = "全部"
        // The banner stays hidden until the manager's listener fires.
        clNotice.visibility = View.GONE
        swipeRecyclerView.recyclerView.addItemDecoration(Divider(this, 13, 0, 0, 0))
    }

    override fun onInitData() {
        super.onInitData()
        presenter.refresh()
    }

    private fun selectDate() {
        val color = ContextCompat.getColor(this, R.color.c1)
        val currentdate = Calendar.getInstance()
        // The picker opens on the manager's current day rather than on today.
        currentdate.time = Date(manager.date)
        // On confirm, mDate, the label and manager.date change together, so the list, the label
        // and the date later sent to AbsenceSettingActivity stay in step.
        TimePickerView.Builder(this, TimePickerView.OnTimeSelectListener { date, v ->
            mDate = date
            tvDate.text = date.time.dateFormat("yyyy/MM/dd")
            manager.date = date.time
            presenter.refresh()
        }).setType(booleanArrayOf(true, true, true, false, false, false))
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false)
                .setDate(currentdate)
                .setCancelColor(color).setSubmitColor(color).setTitleColor(color)
                .setDecorView(null).build().show()
    }

    private fun selectAttendanceType() {
        val data = arrayListOf("全部", "迟到", "早退", "事假", "病假", "旷课", "其他", "未打卡")
        GridSelectDialog.newInstance()
                .apply {
                    setTitle("选择考勤情况")
                    setGrid(2, 24, 24)
                    setData(data, selectedIndex)
                    isBottomDialog(true)
                    isTitleInCenter()
                    setOnItemSelectListener {
                        // The label and index change only for a new choice, but the filter is
                        // still sent and the list refreshed even when the same item is picked
                        // again.
                        if (it != selectedIndex) {
                            selectedIndex = it
                            tvCondition.text = data[it]
                        }
                        // Codes follow the list order: for example the second entry, index 1,
                        // sends late, and index 0 sends an empty string.
                        manager.setAttendance(when (it) {
                            0 ->""
                            1 ->"late"
                            2 ->"early"
                            3 ->"leave"
                            4 ->"sick"
                            5 ->"absenteeism"
                            6 ->"other"
                            7 ->"punch"
                            else ->"normal"
                        })
                        presenter.refresh()
                        dismiss()
                    }
                    // With cancel disabled, the dialog closes only through the dismiss after a
                    // selection.
                    setCancelable(false)
                }
                .show(supportFragmentManager, "")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAbsenceSetting(msg: Message) {
        // what == 5 is posted once an absence setting has changed
        if (msg.what == MsgWhat.MSG_ABSENCE_SETTING) {
            // Reloads the list using the manager's current date and condition filter.
            presenter.refresh()
        }
    }

    companion object {
        /**
         * These are the keys the launching intent fills: the student id, the display name and the
         * day as an epoch-millis string.
         */
        const val EXTRA_STUDENT_ID = "EXTRA_STUDENT_ID"
        const val EXTRA_STUDENT_NAME = "EXTRA_STUDENT_NAME"
        const val EXTRA_DATE = "EXTRA_DATE"
    }
}
