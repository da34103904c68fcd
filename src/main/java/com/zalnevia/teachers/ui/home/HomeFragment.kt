package com.zalnevia.teachers.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalnevia.core.loader.GlideApp
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseFragment
import com.zalnevia.teachers.model.Attendance
import com.zalnevia.teachers.model.Banner
import com.zalnevia.teachers.model.Count
import com.zalnevia.teachers.model.MsgWhat
import com.zalnevia.teachers.model.Task
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi
import com.zalnevia.teachers.network.manager.UserManager
import com.zalnevia.teachers.ui.attendance.AttendanceListActivity
import com.zalnevia.teachers.ui.attendance.ClassAttendanceActivity
import com.zalnevia.teachers.ui.dialog.SwitcherDialog
import com.zalnevia.teachers.ui.main.MainActivity
import com.zalnevia.teachers.ui.message.LeaveMessageListActivity
import com.zalnevia.teachers.ui.score.PerformanceListActivity
import com.zalnevia.teachers.ui.task.TaskDetailActivity
import com.zalnevia.teachers.ui.task.TaskListActivity
import com.zalnevia.teachers.ui.web.JWebActivity
import com.zalnevia.teachers.ui.web.WebViewActivity
import com.zalnevia.teachers.widget.AttendanceInfoLayout
import com.zalnevia.teachers.widget.LinearSpreadLayout
import com.zalnevia.teachers.widget.StatisticalLayout
import com.zalnevia.widget.BannerLayout
import com.zalnevia.widget.toast.XToast
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment() {

    private val rvFunc: RecyclerView by lazy {
        root!!.findViewById<RecyclerView>(R.id.rv_func)
    }

    private val adapter: FuncAdapter by lazy {
        val adapter = FuncAdapter()
        adapter.listener = { _, position ->
            var pos = position
            if (adapter.data.size == 4) {// 非班主任不显示考勤模块
                ++pos
            }

            when (pos) {
                0 -> {
                    startActivity(Intent(activity!!, AttendanceListActivity::class.java))
                }
                1 -> {
                    startActivity(Intent(activity!!, TaskListActivity::class.java))
                }
                2 -> {
                    startActivity(Intent(activity!!, PerformanceListActivity::class.java))
                }
                3 -> {
                    startActivity(Intent(activity!!, LeaveMessageListActivity::class.java))
                }
                4 -> setLiveUrl()
            }
        }
        adapter
    }

    private val tvClassAttendance: TextView by lazy {
        root!!.findViewById<TextView>(R.id.tv_class_attendance)
    }

    private val tvAttendanceDate: TextView by lazy {
        root!!.findViewById<TextView>(R.id.tv_attendance_date)
    }

    private val tvClassTask: TextView by lazy {
        root!!.findViewById<TextView>(R.id.tv_class_task)
    }

    private val tvTaskName: TextView by lazy {
        root!!.findViewById<TextView>(R.id.tv_task_name)
    }

    private val tvTaskDeadLine: TextView by lazy {
        root!!.findViewById<TextView>(R.id.tv_task_dead_line)
    }

    private val ivSubjectIcon: ImageView by lazy {
        root!!.findViewById<ImageView>(R.id.iv_subject_icon)
    }

    private val slNewMsg: StatisticalLayout by lazy {
        root!!.findViewById<StatisticalLayout>(R.id.sl_new_message)
    }

    private val slNewReply: StatisticalLayout by lazy {
        root!!.findViewById<StatisticalLayout>(R.id.sl_new_reply)
    }

    private val lslTask: LinearSpreadLayout by lazy {
        root!!.findViewById<LinearSpreadLayout>(R.id.lsl_task)
    }

    private val ailAttendance: AttendanceInfoLayout by lazy {
        root!!.findViewById<AttendanceInfoLayout>(R.id.ail_attendance)
    }

    private val blBanner: BannerLayout by lazy {
        root!!.findViewById<BannerLayout>(R.id.bl_banner)
    }

    private val llTeacherSubject: LinearLayout by lazy {
        root!!.findViewById<LinearLayout>(R.id.ll_teacher_info)
    }

    override fun getLayoutId() = R.layout.fragment_home

    companion object {
        fun newInstance(args: Bundle? = null): HomeFragment {
            val fragment = HomeFragment()
            args?.let { fragment.arguments = it }
            return fragment
        }
    }

    override fun initData() {
        val tvUserName = root!!.findViewById<TextView>(R.id.tv_user_name)
        tvUserName.text = UserManager.user!!.name
        val teacher = UserManager.user!!.teacher!!
        if (teacher.subjects.isNotEmpty()) {
            for (subject in UserManager.user!!.teacher!!.subjects) {
                addSubject(subject.name)
            }
        }
        if (teacher.director) {
            addSubject("班主任")
        } else if (teacher.registrar) {
            addSubject("年段长")
        }

        val list = mutableListOf<Func>()
        if (teacher.director) {
            list.add(Func(R.mipmap.xt_home_icon_checking, "考勤记录"))
        }
        list.add(Func(R.mipmap.xt_home_icon_operation, "学生作业"))
        list.add(Func(R.mipmap.xt_home_icon_performance, "考试成绩"))
        list.add(Func(R.mipmap.xt_home_icon_leave, "家长留言"))
        list.add(Func(R.mipmap.home_icon_live, "直播"))
        rvFunc.adapter = adapter
        adapter.addAll(list)
        rvFunc.layoutManager = GridLayoutManager(activity, list.size)

        slNewMsg.isActivated = true
        slNewReply.isActivated = true

        blBanner.setImageLoader(object : BannerLayout.ImageLoader {
            override fun displayImage(context: Context, path: String, imageView: ImageView) {
                GlideApp.with(imageView.context).load(path)
                        .placeholder(R.mipmap.common_me_icon_addphotos)
                        .error(R.mipmap.common_me_icon_addphotos)
                        .into(imageView)
            }
        })

        root!!.findViewById<View>(R.id.card_leave_message).setOnClickListener {
            startActivity(Intent(activity!!, LeaveMessageListActivity::class.java))
        }

        val pairs = mutableListOf<Pair<String, Int>>()
        pairs.add("待提交" to 0)
        pairs.add("待批改" to 0)
        pairs.add("待订正" to 0)
        pairs.add("已完成" to 0)
        lslTask.setStatisticalData(pairs)


        val pairAttendance = mutableListOf<Pair<String, Int>>()
        pairAttendance.add("正常" to 0)
        pairAttendance.add("迟到" to 0)
        pairAttendance.add("早退" to 0)
        pairAttendance.add("病假" to 0)
        pairAttendance.add("事假" to 0)
        pairAttendance.add("旷课" to 0)
        pairAttendance.add("其他" to 0)
        pairAttendance.add("未打卡" to 0)
        ailAttendance.setStatisticalData(pairAttendance)

        EventBus.getDefault().register(this)
    }

    private fun getHomeData() {
        KromiseCall(RetrofitClient.getApi(TeachersApi::class.java)
                .getHomeData())
                .then {
                    // The answer can arrive after the user has left the screen.
                    if (view == null) return@then
                    if (it.banners != null && it.banners.isNotEmpty()) {
                        if (blBanner.visibility == View.GONE) {
                            blBanner.visibility = View.VISIBLE
                        }

                        if (blBanner.banners.isEmpty()) {
                            setBanner(it.banners)
                        }
                    } else {
                        blBanner.visibility = View.GONE
                    }
                    // 考勤信息
                    val teacher = UserManager.user!!.teacher!!
                    if (teacher.director && it.attendances != null && it.attendances.isNotEmpty()) {
                        view!!.findViewById<View>(R.id.card_attendance).visibility = View.VISIBLE
                        setAttendance(it.attendances[0])
                        view!!.findViewById<View>(R.id.ll_attendance_class).setOnClickListener { _ ->
                            // 只有一个班级时无需切换
                            if (UserManager.user!!.teacher!!.clazzs.size <= 1) {
                                return@setOnClickListener
                            }
                            val switcher = SwitcherDialog.newInstance()
                            val names = mutableListOf<String>()
                            for (ccount in it.attendances[0].ccounts!!) {
                                names.add(ccount.clazz.name)
                            }
                            switcher.setData(names, currentAttendance)
                            switcher.setListener { position ->
                                currentAttendance = position
                                setAttendance(it.attendances[0])
                                switcher.dismiss()
                            }
                            switcher.isBottomDialog(true)
                            switcher.show(fragmentManager, "switcher")
                        }
                    } else {
                        view!!.findViewById<View>(R.id.card_attendance).visibility = View.GONE
                    }

                    it.counts?.takeIf { it.isNotEmpty() }?.let { setCount(it) }
                    if (it.tasks != null && it.tasks.isNotEmpty()) {
                        view!!.findViewById<View>(R.id.card_task).visibility = View.VISIBLE
                        if (currentTask >= it.tasks.size) currentTask = 0
                        setTask(it.tasks[currentTask])
                        view!!.findViewById<View>(R.id.ll_class_name).setOnClickListener { _ ->
                            if (UserManager.user!!.teacher!!.clazzs.size <= 1) {
                                return@setOnClickListener
                            }
                            val switcher = SwitcherDialog.newInstance()
                            val names = mutableListOf<String>()
                            for (task in it.tasks) {
                                names.add(task.clazz!!.name)
                            }
                            switcher.setData(names, currentTask)
                            switcher.setListener { position ->
                                currentTask = position
                                setTask(it.tasks[currentTask])
                                switcher.dismiss()
                            }
                            switcher.isBottomDialog(true)
                            switcher.show(fragmentManager, "switcher")
                        }
                    } else {
                        view!!.findViewById<View>(R.id.card_task).visibility = View.GONE
                    }
                    shouldRefreshTask = false
                }.catch { _, msg -> activity?.let { a -> XToast.danger(a, msg) } }
    }

    var currentTask = 0
    var currentAttendance = 0

    fun setBanner(banners: List<Banner>) {
        blBanner.setViewUrls(mutableListOf<String>().apply {
            banners.forEach { this.add(it.cover) }
        })
        blBanner.startAutoPlay()
        blBanner.setOnBannerItemClickListener(object : BannerLayout.OnBannerItemClickListener {
            override fun onItemClick(position: Int) {
                banners[position].url?.let { url ->
                    if (url.isNotEmpty()) {
                        val bundle = Bundle()
                        bundle.putString("EXTRA_URL", url)
                        val intent = Intent(activity!!, WebViewActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                }
            }
        })
    }

    fun setTask(task: Task) {
        tvClassTask.text = task.clazz?.name
        tvTaskName.text = StringBuilder().apply {
            append(if (!task.name.isNullOrEmpty()) task.name else {
                append(task.subject)
                "作业"
            }
            )
        }
        tvTaskDeadLine.text = "截止时间: ${task.deadline.dateFormat("yyyy/MM/dd HH:mm")}"
        ivSubjectIcon.setImageResource(task.subjectIcon)
        val counts = task.counts
        if (task.isOnline && counts != null) {
            lslTask.visibility = View.VISIBLE
            lslTask.setStatisticalData("待提交" to counts.unsubmit, 0)
            lslTask.setStatisticalData("待批改" to counts.modify, 1)
            lslTask.setStatisticalData("待订正" to counts.revise, 2)
            lslTask.setStatisticalData("已完成" to counts.complete, 3)
        } else {
            lslTask.visibility = View.GONE
        }
        view!!.findViewById<View>(R.id.card_task).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("EXTRA_TASK_ID", task.taskId)
            bundle.putString("EXTRA_CLASS_ID", task.clazz!!.classId)
            val intent = Intent(activity!!, TaskDetailActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    fun setAttendance(attendance: Attendance) {
        tvAttendanceDate.text = attendance.date.dateFormat("yyyy年" + "MM月" + "dd日" + "(E)")
        val ccounts = attendance.ccounts
        if (ccounts.isNullOrEmpty()) {
            return
        }
        val ccount = ccounts!![currentAttendance]
        ailAttendance.setStatisticalData(ccount.toPair())
        tvClassAttendance.text = "${ccount.grade.name}${ccount.clazz.name}"
        view!!.findViewById<View>(R.id.card_attendance).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("EXTRA_CLASS_ID", ccount.clazz.classId)
            bundle.putString("EXTRA_DATA", ccount.date.toString())
            val intent = Intent(activity!!, ClassAttendanceActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    fun setCount(counts: List<Count>) {// 获取未读消息数量
        var unRead = mutableListOf<Count>()
        counts.forEach {
            if (it.type == "message" || it.type == "reply") {
                unRead.add(it)
            }
        }
        unRead.forEach {
            if (it.type == "message") {
                slNewMsg.setCount(it.count.toString())
            } else {
                slNewReply.setCount(it.count.toString())
            }
        }
        val teacher = UserManager.user!!.teacher!!
        val director = if (teacher.director) 1 else 0
        var count = 0
        counts.forEach {
            count += it.count
            when (it.type) {
                "attandance" -> {
                    adapter.data[0].count = it.count
                }
                "message" -> adapter.data[director + 2].count = it.count
                "exam" -> adapter.data[director + 1].count = it.count
                "task" -> adapter.data[director].count = it.count
            }
        }
        adapter.notifyDataSetChanged()
        if (activity != null) {
            (activity as MainActivity).setMsgCount(0, count)
        }
    }

    fun setLiveUrl() {
        KromiseCall(RetrofitClient.getApi(TeachersApi::class.java)
                .getLiveUrl(UserManager.user!!.userId)).then {
                    if (it?.liveUrl != null) {
                        val bundle = Bundle()
                        bundle.putString("EXTRA_URL", it.liveUrl)
                        bundle.putString("EXTRA_TITLE", "直播")
                        val intent = Intent(activity!!, JWebActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    } else {
                        if (activity != null) {
                            XToast.danger(activity!!.applicationContext, "该学校未开通直播功能", R.mipmap.common_hint_exclamation_mark)
                        }
                    }
                }.catch { _, msg ->
                    if (activity != null) {
                        XToast.danger(activity!!.applicationContext, msg, R.mipmap.common_hint_exclamation_mark)
                    }
                }
    }

    private fun addSubject(subject: String) {
        val v = LayoutInflater.from(activity)
                .inflate(R.layout.item_teacher_subject, llTeacherSubject, false)
        (v as TextView).text = subject
        llTeacherSubject.addView(v)
    }

    private var shouldRefreshTask = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewTask(msg: Message) {
        if (msg.what == MsgWhat.MSG_NEW_TASK) {
            shouldRefreshTask = true
        }
    }

    override fun onResume() {
        super.onResume()
        getHomeData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
