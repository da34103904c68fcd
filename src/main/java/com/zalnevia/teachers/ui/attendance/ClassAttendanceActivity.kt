/*
 * Shows one class's attendance for a single day: the chosen date and class name in the header,
 * per-status counts in the AttendanceInfoLayout, and a list of students filtered by one status.
 * The fields clazzId, date and mAttendance are shared state that both requests read. getClassCount
 * fills the counts and class name, and getAttendanceList refills the adapter. Changing the date or
 * class, or receiving the absence event, reruns both requests with the current status filter.
 * onInitData loads only the counts, so the list first fills when a status is picked or the date or
 * class changes.
 */
package com.zalnevia.teachers.ui.attendance

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.TimePickerView
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.parents.app.components.BottomLoadingLayout
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.model.ACCount
import com.zalnevia.teachers.model.ClazzAttendance
import com.zalnevia.teachers.model.MsgWhat
import com.zalnevia.teachers.model.User
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi
import com.zalnevia.teachers.network.manager.UserManager
import com.zalnevia.teachers.ui.dialog.SingleChoiceDialog
import com.zalnevia.teachers.widget.AttendanceInfoLayout
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.Divider
import com.zalnevia.widget.refresh.SwipeRecyclerView
import com.zalnevia.widget.toast.XToast
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar
import java.util.Date
import java.util.HashMap

class ClassAttendanceActivity : BaseActivity() {
    private val tvAttendanceDate by lazy { findViewById<TextView>(R.id.tv_attendance_date) }
    private val tvClassName by lazy { findViewById<TextView>(R.id.tv_class_name) }
    private val ailAttendance by lazy { findViewById<AttendanceInfoLayout>(R.id.ail_attendance) }
    private val swiperRecycler by lazy { findViewById<SwipeRecyclerView>(R.id.swipe_recycler) }

    /**
     * Sets the field and the header label together so the next requests use the date that is
     * shown.
     */
    private fun setDate(value: Long) {
        date = value
        tvAttendanceDate.text = date.dateFormat("yyyy/MM/dd E")
    }

    /**
     * Epoch milliseconds, sent as a decimal string in the "date" parameter of both requests. It
     * defaults to the moment the activity is created.
     */
    private var date: Long = Date().time
    private var clazzId: String = ""
    /**
     * The last status key requested. Date, class and event reloads pass it again so the chosen
     * filter is kept.
     */
    private var mAttendance = "normal"

    override fun onInitView() {
        super.onInitView()
        title!!.apply {
            setTitle("班级考勤")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { this@ClassAttendanceActivity.finish() }
        }

        swiperRecycler.apply {
            recyclerView.apply {
                addItemDecoration(Divider(this@ClassAttendanceActivity, 16, 16, 16, 0))
            }
            // Pull-to-refresh is off, so the list reloads only through the triggers in this class.
            refreshLayout.isEnabled = false
            loadingDelegate = BottomLoadingLayout(this@ClassAttendanceActivity)
            setAdapter(this@ClassAttendanceActivity.adapter)
        }

        // Positions 0 to 7 map to status keys, for example position 3 to "sick". Any other
        // position falls back to "normal".
        ailAttendance.setOnItemClickListener { position, _ ->
            getAttendanceList(when (position) {
                0 -> "normal"
                1 -> "late"
                2 -> "early"
                3 -> "sick"
                4 -> "leave"
                5 -> "absenteeism"
                6 -> "other"
                7 -> "punch"
                else -> "normal"
            })
        }
        findViewById<View>(R.id.ll_attendance_date).setOnClickListener {
            val color = ContextCompat.getColor(this@ClassAttendanceActivity, R.color.c1)
            // On confirm it stores the picked date first, so both reloads use it.
            TimePickerView.Builder(this@ClassAttendanceActivity, TimePickerView.OnTimeSelectListener { date, _ ->
                setDate(date.time)
                getClassCount()
                getAttendanceList(mAttendance)
            }).apply {
                // Only the year, month and day columns are shown, which matches the three
                // non-empty labels below.
                setType(booleanArrayOf(true, true, true, false, false, false))
                setLabel("年", "月", "日", "", "", "")
                isCenterLabel(false)
                // The picker always opens on today, not on the date currently selected.
                setDate(Calendar.getInstance().apply { time = Date() })
                setCancelColor(color)
                setSubmitColor(color)
                setTitleColor(color)
                setDecorView(null)
            }.build().show()
        }
        findViewById<View>(R.id.ll_class).setOnClickListener {
            val dialog = SingleChoiceDialog.newInstance()
            // Only classes whose director flag is true are offered. The Boolean in each pair marks
            // the class currently selected. Throws if the user or teacher is null.
            val list = UserManager.getUser()!!.teacher!!.clazzs.filter { it.director }.map {
                Pair(it, it.classId == clazzId)
            }
            dialog.apply {
                isBottomDialog(true)
                setTitle("选择班级")
                setAdapter(DefaultRecyclerAdapter({ inflater, parent, _ ->
                    ClassChoiceViewHolder(inflater.inflate(R.layout.item_class_choice, parent, false), {
                        // it is the tapped index into list. The header, clazzId and both lists are
                        // updated before the dialog closes.
                        tvClassName.text = list[it].first.name
                        clazzId = list[it].first.classId
                        getClassCount()
                        getAttendanceList(mAttendance)
                        dialog.dismiss()
                    })
                }).apply { addAll(list) })
            }.show(supportFragmentManager, "")
        }
    }

    override fun onInitData() {
        super.onInitData()
        // The class id must be passed in. EXTRA_DATA is optional and holds epoch milliseconds as a
        // string, so a non-numeric value makes toLong throw.
        clazzId = intent.getStringExtra(EXTRA_CLASS_ID)
        if (intent.hasExtra(EXTRA_DATA))
            setDate(intent.getStringExtra(EXTRA_DATA).toLong())
        getClassCount()
    }

    private fun getClassCount() {
        val map = HashMap<String, String>()
        map["classId"] = clazzId
        map["date"] = date.toString()
        KromiseCall(RetrofitClient.getApi(TeachersApi::class.java).attendanceCount(map)).then {
            // The class name changes only when the response has a clazz; otherwise the previous
            // label stays.
            if (it.clazz != null)
                tvClassName.text = it.clazz!!.name
            ailAttendance.setStatisticalData(it.toPair())
        }.catch_ { _: Int, msg: String ->
            XToast.danger(applicationContext, msg, R.mipmap.common_hint_exclamation_mark)
        }
    }

    private fun getAttendanceList(attendance: String) {
        mAttendance = attendance
        val map = HashMap<String, String>()
        map["classId"] = clazzId
        map["date"] = date.toString()
        map["attendance"] = mAttendance
        KromiseCall(RetrofitClient.getApi(TeachersApi::class.java).attendanceClazz(map)).then {
            // Clearing first means the list shows only the latest result, and a null users field
            // leaves it empty. It scrolls back to the top only when rows were added.
            adapter.clear()
            if (it.users != null) {
                adapter.addAll(it.users!!)
                val layoutManager: LinearLayoutManager = swiperRecycler.recyclerView.layoutManager as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(0, 0)
            }
        }.catch_ { _: Int, msg: String ->
            XToast.danger(applicationContext, msg, R.mipmap.common_hint_exclamation_mark)
        }
    }

    /**
     * Lazy, so the row callback's reference to adapter resolves to this same instance. The
     * callback receives the row index and a flag.
     */
    private val adapter: DefaultRecyclerAdapter<User> by lazy {
        DefaultRecyclerAdapter({ inflater, parent, _ ->
            StudentAttendanceViewHolder(inflater.inflate(R.layout.item_student_attendance_info, parent, false), { i, flag ->
                val item = adapter.data[i]
                val student = item.student!!
                // A non-negative flag is an index into the student's attendances and opens absence
                // setting for that record's id and date. A negative flag opens the student's
                // detail for the page date, labelled "name - no".
                if (flag >= 0) {
                    val attendances = student.attendances!!
                    Intent(this@ClassAttendanceActivity, AbsenceSettingActivity::class.java).apply {
                        putExtras(Bundle().apply {
                            putString("EXTRA_ATTENDANCE_ID", attendances[flag].attendanceId)
                            putString("EXTRA_DATA", attendances[flag].date.toString())
                        })
                    }.apply { startActivity(this) }
                } else {
                    Intent(this@ClassAttendanceActivity, StudentAttendanceDetailActivity::class.java).apply {
                        putExtras(Bundle().apply {
                            putString("EXTRA_DATE", date.toString())
                            putString("EXTRA_STUDENT_ID", item.userId.toString())
                            putString("EXTRA_STUDENT_NAME", "${item.name} - ${student.no}")
                        })
                    }.apply { startActivity(this) }
                }
            })
        })
    }

    /**
     * Intent extra keys read in onInitData.
     */
    companion object {
        const val EXTRA_CLASS_ID = "EXTRA_CLASS_ID"
        const val EXTRA_DATA = "EXTRA_DATA"
    }

    override fun getLayoutId() = R.layout.activity_class_attendance

    // Message 5 is posted after an absence has been set; reload the statistics and the list
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAbsenceSetting(msg: Message) {
        // Any other what value is ignored. The MAIN thread mode is needed because the reloads
        // update views.
        when (msg.what) {
            MsgWhat.MSG_ABSENCE_SETTING -> {
                getClassCount()
                getAttendanceList(mAttendance)
            }
        }
    }
}
