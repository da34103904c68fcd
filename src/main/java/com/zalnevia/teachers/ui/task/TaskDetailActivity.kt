/*
 * Shows one homework task to a teacher and lets them edit or delete it. The task and class ids
 * arrive as intent extras; onInitView builds the toolbar, the four status tabs and the pager, and
 * onInitData fetches the task and fills the header through initViewWithTask. Online and offline
 * tasks share one layout: setOnlineTask shows or collapses the pager and tabs, first from an
 * intent hint and again from the loaded task. Event-bus messages trigger a reload, and a
 * successful delete closes the screen and posts a message so other screens refresh.
 */
package com.zalnevia.teachers.ui.task

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalnevia.core.loader.GlideApp
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.model.MsgWhat
import com.zalnevia.teachers.model.Task
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi
import com.zalnevia.teachers.ui.dialog.AlertDialog
import com.zalnevia.teachers.ui.dialog.SwitcherDialog
import com.zalnevia.teachers.widget.TabIndicatorView
import com.zalnevia.teachers.widget.TaskDetailLayout
import com.zalnevia.widget.CircleImageView
import com.zalnevia.widget.preview.PreviewActivity
import com.zalnevia.widget.toast.XToast

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TaskDetailActivity : BaseActivity() {

    private val civAvatar by lazy {
        findViewById<CircleImageView>(R.id.civ_avatar)
    }
    private val tvTeacherName by lazy {
        findViewById<TextView>(R.id.tv_teacher_name)
    }
    private val tvTeacherSubject by lazy {
        findViewById<TextView>(R.id.tv_teacher_subject)
    }
    private val tvTeacherTitle by lazy {
        findViewById<TextView>(R.id.tv_teacher_title)
    }
    private val tvClassName by lazy {
        findViewById<TextView>(R.id.tv_class_name)
    }
    private val ivSubjectIcon by lazy {
        findViewById<ImageView>(R.id.iv_subject_icon)
    }

    private val tvTaskName by lazy {
        findViewById<TextView>(R.id.tv_task_name)
    }
    private val tvDeadline by lazy {
        findViewById<TextView>(R.id.tv_task_dead_line)
    }
    private val tdlInfo by lazy {
        findViewById<TaskDetailLayout>(R.id.tdl_task)
    }

    private val vpTaskInfo by lazy {
        findViewById<ViewPager>(R.id.vp_container)
    }
    private val tlIndicators by lazy {
        findViewById<TabLayout>(R.id.tv_indicators)
    }

    /**
     * Set only once a task has loaded, so until then the menu offers editing too.
     */
    private var isEditable: Boolean = true
    private var isOnlineTask: Boolean = true

    /**
     * Offline tasks have no submission tabs, so the pager and tab strip are removed from the
     * layout and the header keeps the enter-always scroll flag; online tasks restore both and
     * plain scrolling.
     */
    private fun setOnlineTask(isOnline: Boolean) {
        isOnlineTask = isOnline
        if (!isOnlineTask) {
            val lp = findViewById<View>(R.id.cl_scroll_view)
                    .layoutParams as AppBarLayout.LayoutParams
            lp.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
            vpTaskInfo.visibility = View.GONE
            findViewById<View>(R.id.ll_tabs).visibility = View.GONE
        } else {
            val lp = findViewById<View>(R.id.cl_scroll_view)
                    .layoutParams as AppBarLayout.LayoutParams
            lp.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
            vpTaskInfo.visibility = View.VISIBLE
            findViewById<View>(R.id.ll_tabs).visibility = View.VISIBLE
        }
    }

    override fun onInitView() {
        super.onInitView()
        title!!.apply {
            setTitle("作业详情")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
            setMenu("更多")
            setOnMenuClickListener { showEditDialog() }
        }

        // The pager and the tab strip use the same order, and initViewWithTask writes the counts
        // into tabs 0 to 3 by index, so the two must stay aligned.
        vpTaskInfo.adapter = TaskPagerAdapter(supportFragmentManager,
                intent.getStringExtra(EXTRA_CLASS_ID),
                intent.getStringExtra(EXTRA_TASK_ID))
        tlIndicators.setupWithViewPager(vpTaskInfo)
        // Replaces the tabs built from the adapter with custom indicator views whose text can
        // later carry counts.
        tlIndicators.removeAllTabs()
        tlIndicators.addTab(createIndicatorView("待提交"))
        tlIndicators.addTab(createIndicatorView("待批改"))
        tlIndicators.addTab(createIndicatorView("待订正"))
        tlIndicators.addTab(createIndicatorView("已完成"))

        // Only the exact extra "yes" counts as online; a missing extra means offline until the
        // loaded task says otherwise, so the layout is right before the request returns.
        setOnlineTask(intent.getStringExtra(EXTRA_IS_ONLINE) == "yes")
    }

    /**
     * Also called from onMessage, so each matching event issues a fresh request and repaints the
     * header.
     */
    override fun onInitData() {
        super.onInitData()

        val taskId = intent.getStringExtra(EXTRA_TASK_ID)
        val classId = intent.getStringExtra(EXTRA_CLASS_ID)
        // Without both ids there is nothing to fetch, so the screen closes at once.
        if (taskId == null || classId == null) {
            finish()
            return
        }

        // A failed load shows the server message and closes the screen rather than leaving an
        // empty header.
        getTaskDetail(taskId!!, classId!!)
                .then { initViewWithTask(it) }
                .catch_ { _, msg ->
                    XToast.danger(applicationContext, msg!!, R.mipmap.common_hint_exclamation_mark)
                    finish()
                }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_task_detail
    }

    private fun initViewWithTask(task: Task) {
        GlideApp.with(civAvatar.context)
                .load(task.teacher.portrait)
                .placeholder(R.mipmap.common_me_icon_addphotos)
                .error(R.mipmap.common_me_icon_addphotos)
                .into(civAvatar)
        tvTeacherName.text = task.teacher.name
        tvTeacherSubject.text = task.subject
        isEditable = task.editable
        tvTeacherTitle.visibility = View.INVISIBLE
        val clazz = task.clazz
        if (clazz != null) {
            tvClassName.text = "${clazz.name}"
        } else {
            // When the response has no class, the name passed in by the caller is shown instead.
            tvClassName.text = intent.getStringExtra(EXTRA_CLASS_NAME)
        }
        ivSubjectIcon.setImageResource(task.subjectIcon)
        // A blank task name leaves just the subject with the homework suffix; otherwise the name
        // follows a colon, so subject "Math" and name "Unit 3" give "Math作业:Unit 3".
        tvTaskName.text = if (task.name.isBlank()) {
            "${task.subject}作业"
        } else {
            "${task.subject}作业:${task.name}"
        }
        tvDeadline.text = "截止时间: ${dateFormat(task.deadline, "yyyy/MM/dd HH:mm")}"

        tdlInfo.setContents(task.contents)

        // The loaded task overrides the intent hint given in onInitView.
        setOnlineTask(task.isOnline)
        tdlInfo.setOpening(!isOnlineTask)

        // Collects the image items in content order so the preview can page through all of them.
        val images = task.contents.filter { it.isImage }
                .map { it.content }
                .toList()
        tdlInfo.setOnImageClickListener {
            // indexOf picks the first match, so a repeated image URL opens at its first
            // occurrence.
            PreviewActivity.start(this, ArrayList(images), images.indexOf(it))
        }

        val counts = task.counts

        // Counts are written only for online tasks with counts present; otherwise the tabs keep
        // the plain labels set in onInitView.
        if (isOnlineTask && counts != null) {
            (tlIndicators.getTabAt(0)!!.customView as TabIndicatorView)
                    .setText("待提交${counts.unsubmit}")
            (tlIndicators.getTabAt(1)!!.customView as TabIndicatorView)
                    .setText("待批改${counts.modify}")
            (tlIndicators.getTabAt(2)!!.customView as TabIndicatorView)
                    .setText("待订正${counts.revise}")
            (tlIndicators.getTabAt(3)!!.customView as TabIndicatorView)
                    .setText("已完成${counts.complete}")
        }
    }

    /**
     * Wraps the Retrofit call in a KromiseCall so callers can chain then and catch_.
     */
    private fun getTaskDetail(taskId: String, classId: String): KromiseCall<Task> {
        return KromiseCall(
                RetrofitClient.getApi(TeachersApi::class.java)
                        .taskDetail(taskId, classId)
        )
    }

    private fun createIndicatorView(text: String): TabLayout.Tab {
        val tab = tlIndicators.newTab()
        val view = TabIndicatorView(this)
        view.setText(text)
        // 25dp in pixels
        view.setHeight((resources.displayMetrics.density * 25 + 0.5f).toInt())
        view.setTextSize(14f)
        view.setTextColor(ContextCompat.getColorStateList(this, R.color.indicator_color))
        tab.customView = view
        return tab
    }

    /**
     * Delivered on the main thread, so the reload it starts may update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(msg: Message) {
        when (msg.what) {
            // Both codes reload the task. deleteTask posts 3 itself while this screen closes:
            // then there is nothing to reload.
            MsgWhat.MSG_CORRECTING_TASK, MsgWhat.MSG_NEW_TASK -> {
                if (!isFinishing) onInitData()
            }
        }
    }

    private fun showEditDialog() {
        // Non-editable tasks can still be deleted.
        val items = if (isEditable) {
            arrayListOf("编辑作业", "删除作业")
        } else {
            arrayListOf("删除作业")
        }
        val dialogFragment = SwitcherDialog.newInstance()
        // The chosen entry is recognized by its label text, so the literals here and in the
        // listener must stay identical.
        dialogFragment.setData(items, -1)
        dialogFragment.setListener { position ->
            if (items[position] == "删除作业") {
                showDeleteDialog()
            } else {
                // 编辑作业
                val taskId = intent.getStringExtra(EXTRA_TASK_ID)
                val classId = intent.getStringExtra(EXTRA_CLASS_ID)
                // Edit opens with the same task and class ids this screen was given; when it posts
                // an event, onMessage reloads this screen.
                val editIntent = Intent(dialogFragment.activity!!, TaskEditActivity::class.java)
                val bundle = Bundle()
                bundle.putString(EXTRA_TASK_ID, taskId)
                bundle.putString(EXTRA_CLASS_ID, classId)
                editIntent.putExtras(bundle)
                dialogFragment.startActivity(editIntent)
            }
            // Runs for both choices, so the sheet closes whether delete or edit was picked.
            dialogFragment.dismiss()
        }
        dialogFragment.isBottomDialog(true)
        dialogFragment.show(supportFragmentManager, "switcher")
    }

    fun showDeleteDialog() {
        val alertDialog = AlertDialog.newInstance()
        alertDialog.setAlertIcon(R.mipmap.hone_icon_exclamationmark)
        alertDialog.setContent("请确定是否要删除该作业")
        // Deletion starts only from the positive button; cancel just closes the dialog.
        alertDialog.setPositiveButton("删除") { dialog, _ ->
            deleteTask()
            dialog.dismiss()
        }
        alertDialog.setNegativeButton("取消") { dialog, _ ->
            dialog.dismiss()
        }
        alertDialog.show(supportFragmentManager, "delete")
    }

    /**
     * Uses the task id from the intent rather than the loaded task, so it does not depend on the
     * detail request.
     */
    private fun deleteTask() {

        KromiseCall(RetrofitClient.getApi(TeachersApi::class.java)
                .taskDelete(intent.getStringExtra(EXTRA_TASK_ID)))
                .then {
                    XToast.success(applicationContext, "删除成功", R.mipmap.common_hint_icon_tick)
                    finish()
                    // Posted after finish, so this screen's own handler skips the reload while
                    // other subscribers refresh.
                    MsgWhat.post(MsgWhat.MSG_NEW_TASK)
                }
                .catch_ { _, msg ->
                    XToast.danger(applicationContext, msg!!, R.mipmap.common_hint_exclamation_mark)
                }
    }

    /**
     * Keys of the extras this screen reads; EXTRA_IS_ONLINE is compared with "yes", and
     * EXTRA_CLASS_NAME is only a fallback when the task carries no class.
     */
    companion object {
        const val EXTRA_TASK_ID: String = "EXTRA_TASK_ID"
        const val EXTRA_CLASS_ID = "EXTRA_CLASS_ID"
        const val EXTRA_CLASS_NAME = "EXTRA_CLASS_NAME"
        const val EXTRA_IS_ONLINE = "EXTRA_IS_ONLINE"
    }
}
