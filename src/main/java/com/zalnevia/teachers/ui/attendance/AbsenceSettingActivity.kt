/*
 * Lets the user pick an absence reason and a start and end time within one day, shows the derived
 * duration, and sends the result as JSON for one attendance record. onInitData seeds both times
 * from the EXTRA_DATA millisecond value, or from the current time, and must run before any picker
 * or setDuration call because sDate and eDate are lateinit. Each picker callback replaces sDate or
 * eDate and then recomputes length through setDuration. save uploads the reason, both timestamps,
 * length and remark; on success it posts MSG_ABSENCE_SETTING and closes.
 */
package com.zalnevia.teachers.ui.attendance

import android.content.DialogInterface
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bigkoo.pickerview.TimePickerView
import com.google.gson.Gson
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.model.Absence
import com.zalnevia.teachers.model.MsgWhat
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi
import com.zalnevia.teachers.ui.dialog.GridSelectDialog
import com.zalnevia.widget.toast.XToast
import java.util.Calendar
import java.util.Date

class AbsenceSettingActivity : BaseActivity() {

    private val tvAbsenceReason by lazy { findViewById<TextView>(R.id.tv_absence_reason) }
    private val tvAbsenceDuration by lazy { findViewById<TextView>(R.id.tv_absence_duration) }
    private val tvTimeStart by lazy { findViewById<TextView>(R.id.tv_start_time) }
    private val tvTimeEnd by lazy { findViewById<TextView>(R.id.tv_end_time) }
    private val etAbsenceRemark by lazy { findViewById<EditText>(R.id.et_absence_remark) }

    // 缺勤原因
    private var reason = ""
    /**
     * Each pair holds the code stored in reason and the label shown; the dialog's selected index
     * reads straight into this list, so the labels passed to the dialog keep the same order.
     */
    private val reasons = arrayListOf("sick" to "病假", "leave" to "事假", "absenteeism" to "旷课", "other" to "其他")

    // 时间选择
    private var date: Long = 0L
    private lateinit var sDate: Date // 开始时间
    private lateinit var eDate: Date // 结束时间
    /**
     * Whole minutes from sDate to eDate, kept current by setDuration and sent unchanged by save.
     */
    private var length: Int = 0 // 缺勤时长




    companion object {
        const val EXTRA_ATTENDANCE_ID = "EXTRA_ATTENDANCE_ID" // 考勤 id
        const val EXTRA_DATA = "EXTRA_DATA" // 考勤 日期
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_absence_setting
    }

    override fun onInitView() {
        super.onInitView()

        title!!.run {
            setTitle("缺勤原因")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
            setMenu("保存")
            setOnMenuClickListener {
                // 保存
                save()
            }
        }

        findViewById<View>(R.id.fl_absence_reason).setOnClickListener {
            val dialog = GridSelectDialog.newInstance()
            dialog.setTitle("选择缺勤原因")
            dialog.setGrid(2, 24, 24)
            dialog.setData(reasons.map { it.second })
            dialog.isBottomDialog(true)
            dialog.setPositiveButton("确定", object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, which: Int) {
                    // A which of -1 leaves reason and its label untouched, and the dialog is still
                    // dismissed.
                    if (which != -1) {
                        reason = reasons[which].first
                        tvAbsenceReason.text = reasons[which].second
                    }
                    dialogInterface.dismiss()
                }
            })
            dialog.setCancelable(false)
            dialog.show(supportFragmentManager, "")
        }

        tvTimeStart.setOnClickListener {
            showTimePicker()
        }

        tvTimeEnd.setOnClickListener {
            showTimePicker(false)
        }

    }

    override fun onInitData() {
        super.onInitData()

        // EXTRA_DATA is read as a string of epoch milliseconds and parsed with toLong, so a
        // non-numeric value throws here.
        date = if (intent.hasExtra(EXTRA_DATA)) intent.getStringExtra(EXTRA_DATA).toLong() else Date().time
        sDate = Date(date)
        eDate = Date(date)
        // Start is set to 00:00 and end to 00:01 of the same day, so end begins strictly after
        // start and the first duration is one minute.
        sDate.hours = 0
        sDate.minutes = 0
        sDate.seconds = 0
        eDate.hours = 0
        eDate.minutes = 1
        eDate.seconds = 0

        tvTimeStart.text = sDate.time.dateFormat("yyyy/MM/dd HH:mm")
        tvTimeEnd.text = eDate.time.dateFormat("yyyy/MM/dd HH:mm")
        setDuration()
    }

    /**
     * 选择时间
     */
    private fun showTimePicker(isStartTime: Boolean = true) {
        val color = ContextCompat.getColor(this, R.color.c1)

        // The picker opens on the current value of whichever field is being edited.
        val ca = Calendar.getInstance().apply { time = if (isStartTime) sDate else eDate }

        // Lower bound of the picker range is 00:00:00 of the chosen day.
        val calendar = Calendar.getInstance().apply {
            time = Date(date).apply {
                hours = 0
                minutes = 0
                seconds = 0
            }
        }

        // Upper bound is 23:59:59 of the same day, so both times stay within it and length stays
        // below 1440 minutes.
        val endCalendar = Calendar.getInstance().apply {
            time = Date(date).apply {
                hours = 23
                minutes = 59
                seconds = 59
            }
        }

        TimePickerView.Builder(this) { date, _ ->
            date.seconds = 0
            if (isStartTime) {
                // The comparison is strict, so a start equal to the end is rejected and length
                // stays positive.
                if (date.before(eDate)) {
                    sDate = date
                    tvTimeStart.text = sDate.time.dateFormat("yyyy/MM/dd HH:mm")
                } else XToast.danger(applicationContext, "开始时间不能大于结束时间", R.mipmap.common_hint_exclamation_mark)
            } else {
                if (date.after(sDate)) {
                    eDate = date
                    tvTimeEnd.text = eDate.time.dateFormat("yyyy/MM/dd HH:mm")
                } else XToast.danger(applicationContext, "结束时间不得小于开始时间", R.mipmap.common_hint_exclamation_mark)
            }
            // Runs after a rejected pick as well, which just recomputes the unchanged length.
            setDuration()
        }
                // 设置类型 年月日时分
                .setType(booleanArrayOf(true, true, true, true, true, false))
                // 设置文字
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false)
                .setDate(ca)
                .setRangDate(calendar, endCalendar)
                .setCancelColor(color)
                .setSubmitColor(color)
                .setTitleColor(color)
                .setDecorView(null)
                .build()
                .show()
    }

    private fun setDuration() {
        // Example: 09:00 to 10:30 gives length 90, so minute 30, hour 1 and day 0. The label reads
        // "0 天 2 小时" because any leftover minutes round the hour up.
        length = ((eDate.time - sDate.time) / 1000 / 60).toInt()
        val minute = length % 60
        val hour = length / 60 % 24
        val day = length / 60 / 24
        tvAbsenceDuration.text = "$day" + " 天 " + "${if (minute > 0) hour + 1 else hour}" + " 小时"
    }

    private fun save() {
        // reason stays empty until a grid item is confirmed, so saving is blocked until then.
        if (reason == "") {
            XToast.danger(applicationContext, "请选择缺勤原因", R.mipmap.common_hint_exclamation_mark)
            return
        }
        val absenceRemark = etAbsenceRemark.text.toString()
        val gson = Gson()
        val absence = Absence(reason, sDate.time, eDate.time, length, absenceRemark)
        val json = gson.toJson(absence)
        val id = intent.getStringExtra(EXTRA_ATTENDANCE_ID)

        val api = RetrofitClient.getApi(TeachersApi::class.java)
        val call = api.absence(id, json)
        // The then block runs only on success; catch shows the failure message, and the screen
        // stays open.
        KromiseCall(call).then {
            XToast.success(applicationContext, "保存成功", R.mipmap.common_hint_icon_tick)
            MsgWhat.post(MsgWhat.MSG_ABSENCE_SETTING)
            finish()
        }.catch { _, msg ->
            XToast.danger(applicationContext, msg, R.mipmap.common_hint_exclamation_mark)
        }
    }
}
