/*
 * Lets a teacher fill in a homework form, either blank or preloaded from the server when a task id
 * is passed, and publish it. Picker listeners write back into the public index, deadline and list
 * fields, and the class list arrives through an EventBus subscription. Publishing first uploads
 * each voice, image and the text file into a slot-indexed SparseArray; arrange then merges those
 * with contents kept from the edited task and posts one JSON body to the arrange or edit endpoint.
 * The voices and images lists must stay in the same order as their rows in the two grids.
 */
package com.zalnevia.teachers.ui.task

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.zalnevia.core.loader.GlideApp
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.app.data.DirContext
import com.zalnevia.teachers.model.FClass
import com.zalnevia.teachers.model.MsgWhat
import com.zalnevia.teachers.model.TContent
import com.zalnevia.teachers.model.Task
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi
import com.zalnevia.teachers.network.manager.CommonManager
import com.zalnevia.teachers.network.manager.UserManager
import com.zalnevia.teachers.widget.TaskContentLayout
import com.zalnevia.teachers.widget.TaskInfoLayout
import com.zalnevia.widget.FixedGridLayout
import com.zalnevia.widget.indicator.LoadingIndicatorView
import com.zalnevia.widget.matisse.Matisse
import com.zalnevia.widget.toast.XToast
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.util.Date

/**
 * 布置作业; with EXTRA_TASK_ID and EXTRA_CLASS_ID it modifies that task, and subject and
 * correcting way stay locked.
 */
class TaskEditActivity : BaseActivity() {

    val tilSubject by lazy { findViewById<TaskInfoLayout>(R.id.til_subject) }
    val tilCorrectingWay by lazy { findViewById<TaskInfoLayout>(R.id.til_correcting_way) }
    val tilDeadline by lazy { findViewById<TaskInfoLayout>(R.id.til_deadline) }
    private val tilClass by lazy { findViewById<TaskInfoLayout>(R.id.til_class) }
    private val etName by lazy { findViewById<EditText>(R.id.et_task_name) }
    private val etContent by lazy { findViewById<EditText>(R.id.et_task_content) }
    private val cbOnline by lazy { findViewById<CheckBox>(R.id.cb_online) }
    val tclContent by lazy { findViewById<TaskContentLayout>(R.id.tcl_content) }
    val fglVoices by lazy { findViewById<FixedGridLayout>(R.id.fgl_voices) }
    private val fglImages by lazy { findViewById<FixedGridLayout>(R.id.fgl_images) }

    private val subjects by lazy { UserManager.user!!.teacher!!.subjects }

    // 批改方式: label first, the value sent to the server second
    val correctingWay = listOf("分数" to "score", "等级" to "grade", "评价" to "evaluate")

    /**
     * -1 means nothing chosen; publish rejects -1 for both before uploading, except the subject
     * while editing.
     */
    var selectSubjectIndex = -1
    var correctingWayIndex = -1
    var deadline: Date? = null
    private var classes: List<FClass> = emptyList()

    /**
     * Paths in the same order as the children of fglImages, which the delete handlers rely on to
     * remove the matching entry.
     */
    val images = ArrayList<String>()
    var fileUri: Pair<Uri, File>? = null
    /**
     * Same order as the rows in fglVoices; a row's index is also the value playingIndex takes
     * while it plays.
     */
    val voices = ArrayList<VoiceRecord>()

    val player: MediaPlayer by lazy(PlayerCreator(this))
    var playingIndex = -1

    private val taskId by lazy { intent.getStringExtra(TaskDetailActivity.EXTRA_TASK_ID) }
    private var task: Task? = null

    override fun getLayoutId(): Int = R.layout.activity_task_edit

    override fun onInitView() {
        super.onInitView()
        val isEditMode = taskId != null
        title!!.apply {
            setTitle(if (isEditMode) "修改作业" else "布置作业")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
            setMenu("发布")
            setOnMenuClickListener { publish() }
        }
        tilSubject.setOnClickListener(SubjectClickListener(this, isEditMode, subjects.map { it.name }))
        tilCorrectingWay.setOnClickListener(CorrectingWayClickListener(this, isEditMode))
        tilDeadline.setOnClickListener(DeadlinePickClickListener(this))
        tilClass.setOnClickListener { startActivity(Intent(this, ArrangeObjectActivity::class.java)) }
        findViewById<View>(R.id.tv_record_voice).setOnClickListener(VoiceRecordClickListener(this))
        findViewById<View>(R.id.tv_add_image).setOnClickListener(PhotoPickClickListener(this))
    }

    override fun onInitData() {
        super.onInitData()
        // Only edit mode loads a task; a new task starts with an empty form.
        val id = taskId ?: return
        KromiseCall(RetrofitClient.getApi(TeachersApi::class.java)
                .taskDetail(id, intent.getStringExtra(TaskDetailActivity.EXTRA_CLASS_ID)))
                .then { setTask(it) }
                .catch { _, msg ->
                    XToast.danger(applicationContext, msg, R.mipmap.common_hint_exclamation_mark)
                    // Without the task the form can't be edited, so a failed load closes the
                    // screen.
                    finish()
                }
    }

    private fun setTask(task: Task) {
        this.task = task
        etName.setText(task.name)
        // Becomes -1 when the task's subject is not among the teacher's subjects; arrange then
        // falls back to the task's own subject fields.
        selectSubjectIndex = subjects.indexOfFirst { it.subjectId == task.subjectId }
        tilSubject.setTaskValue(task.subject ?: "")
        // An unknown correct value leaves the index -1 and the field blank, and publish will then
        // ask for a correcting way.
        correctingWayIndex = correctingWay.indexOfFirst { it.second == task.correct }
        if (correctingWayIndex != -1) tilCorrectingWay.setTaskValue(correctingWay[correctingWayIndex].first)
        deadline = Date(task.deadline)
        tilDeadline.setTaskValue(task.deadline.dateFormat("yyyy/MM/dd HH:mm"))
        // The task's classes come as names
        val names = task.classes?.split(",").orEmpty()
        // Only classes the teacher teaches whose name matches are kept, e.g. "A,B" with
        // teachClazzs A and C gives just A. It goes through the same handler the event uses.
        onClassSelected(UserManager.user!!.teacher!!.teachClazzs.orEmpty().filter { it.name in names })
        cbOnline.isChecked = task.isOnline
        // The first text content fills the text box; all contents, text included, also go to
        // tclContent, from which arrange later reads the kept voice and image contents.
        task.contents.firstOrNull { it.isText }?.let { etContent.setText(it.content) }
        task.contents.forEach { tclContent.addContent(it) }
    }

    /**
     * ArrangeObjectActivity posts the chosen classes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClassSelected(list: List<FClass>) {
        classes = list
        tilClass.setTaskValue(list.joinToString("、", transform = ClassNameGetter))
    }

    fun inflateVoice(record: VoiceRecord) {
        voices.add(record)
        val view = LayoutInflater.from(this).inflate(R.layout.item_voice_record, fglVoices, false)
        // Length in seconds shown as m:ss, e.g. 125 gives "2:" plus "0" plus 5, so "2:05"; 600
        // gives "10:00".
        val sec = record.length % 60
        view.findViewById<TextView>(R.id.tv_voice_length).text = "${record.length / 60}:" + (if (sec > 9) "" else "0") + sec
        // The index is looked up on each tap, since deleting a row shifts the ones after it.
        view.setOnClickListener { play(fglVoices.indexOfChild(view)) }
        view.findViewById<View>(R.id.fl_delete).setOnClickListener {
            val index = fglVoices.indexOfChild(view)
            // Any playback stops before removal so playingIndex never points to a clip that has
            // moved or gone.
            if (playingIndex != -1) stopPlaying()
            voices.removeAt(index)
            fglVoices.removeView(view)
        }
        fglVoices.addView(view)
    }

    private fun stopPlaying() {
        player.stop()
        // Calls the completion listener directly, so a manual stop goes through the same handling
        // as a clip that plays to its end.
        PlayerCompletionListener(this).onCompletion(player)
    }

    private fun play(index: Int) {
        // Kept before stopping, since the check below compares with the clip that was playing when
        // the tap came.
        val playing = playingIndex
        if (playing != -1) stopPlaying()
        // A second tap on the playing clip only stops it.
        if (playing == index) return
        // If the source can't be set or prepared, the player is reset so the next tap starts from
        // a clean state, and no indicator starts.
        try {
            player.setDataSource(voices[index].path)
            player.prepare()
            player.start()
            playingIndex = index
            fglVoices.getChildAt(index).findViewById<LoadingIndicatorView>(R.id.liv_indicator).startAnimation()
        } catch (e: Exception) {
            player.reset()
        }
    }

    private fun addImage(path: String) {
        images.add(path)
        val item = LayoutInflater.from(this).inflate(R.layout.item_image, fglImages, false)
        val imageView = item.findViewById<ImageView>(R.id.iv_image)
        GlideApp.with(this).load(File(path))
                .placeholder(R.mipmap.common_me_icon_addphotos)
                .error(R.mipmap.common_me_icon_addphotos)
                .into(imageView)
        item.findViewById<View>(R.id.iv_delete).setOnClickListener {
            // The row's current position picks the path, keeping images in step with the grid
            // after earlier deletions.
            images.removeAt(fglImages.indexOfChild(item))
            fglImages.removeView(item)
        }
        fglImages.addView(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // 拍照
            10100 -> fileUri?.let { addImage(it.second.absolutePath) }
            // 相册
            100 -> Matisse.obtainPathResult(data!!).forEach { addImage(it) }
        }
    }

    /**
     * Uploads the voices, images and the text, then PublishSizeChecker calls arrange. Slot 0 holds
     * the text, voice i slot i + 1, image i slot i + voices + 1 and the uploaded text the last one.
     */
    private fun publish() {
        val hint = when {
            // In edit mode the subject stays locked, so an unmatched subject index is allowed
            // there.
            selectSubjectIndex == -1 && task == null -> "请选择作业科目"
            correctingWayIndex == -1 -> "请选择批改方式"
            deadline == null -> "请选择截止时间"
            classes.isEmpty() -> "请选择布置对象"
            else -> null
        }
        if (hint != null) {
            XToast.danger(applicationContext, hint, R.mipmap.common_hint_exclamation_mark)
            return
        }
        val text = etContent.text.toString()
        // Slots needed: one per voice and image, slot 0 for the typed text, and one more for the
        // uploaded text file when there is text, e.g. 2 voices, 3 images and text give 7 slots, 0
        // to 6.
        val totalLength = voices.size + images.size + if (text.isBlank()) 1 else 2
        val contents = SparseArray<TContent>()
        // Slot 0 is filled even with blank text, so it always counts towards the total; arrange
        // drops it when blank.
        contents.put(0, TContent(text, "text"))
        val checker = PublishSizeChecker(this, totalLength, contents)
        val failure = { _: Int, msg: String -> XToast.danger(applicationContext, msg, R.mipmap.common_hint_exclamation_mark) }
        voices.forEachIndexed { i, voice ->
            CommonManager.uploadFile(voice.path, "task", "voice")
                    .then(VoiceUploadCallback(i, this, contents, checker)).catch(failure)
        }
        images.forEachIndexed { i, path ->
            CommonManager.uploadFile(path, "task")
                    .then(ImageUploadCallback(i, this, contents, voices.size, checker)).catch(failure)
        }
        if (text.isNotBlank()) {
            // The text is also uploaded as a .txt file in the cache dir, named by the current time
            // in milliseconds.
            val file = File(DirContext.instance.getDir(DirContext.CACHE_DIR), "${System.currentTimeMillis()}.txt")
            file.writeText(text)
            CommonManager.uploadFile(file.absolutePath, "task", "word")
                    .then(TaskEditPublishCallback(contents, totalLength, checker)).catch(failure)
        }
        // With no voices, images or text, slot 0 is the only one and is already filled when this
        // runs.
        checker.check()
    }

    fun arrange(contents: SparseArray<TContent>) {
        // SparseArray keeps its keys sorted, so this reads the contents in slot order: text,
        // voices, images, then the text file.
        val uploaded = (0 until contents.size()).map { contents.valueAt(it) }
        // Contents kept from the modified task go before the new ones of their kind.
        val all = uploaded.filter { it.isText && it.content.isNotBlank() } +
                tclContent.getVoiceContent() + uploaded.filter { it.isVoice } +
                tclContent.getImageContent() + uploaded.filter { it.isImage } +
                uploaded.filter { it.isWord }
        val old = task
        // getOrNull turns -1 into null, so an edited task whose subject was not matched keeps its
        // own subjectId and subject.
        val subject = subjects.getOrNull(selectSubjectIndex)
        val json = HashMap<String, Any?>()
        if (old != null) json["taskId"] = old.taskId
        json["name"] = etName.text.toString()
        json["subjectId"] = subject?.subjectId ?: old?.subjectId
        json["subject"] = subject?.name ?: old?.subject
        // publish has already rejected an index of -1 here, as it has a null deadline below.
        json["correct"] = correctingWay[correctingWayIndex].second
        // A new task is sent with 100; an edited one keeps its score.
        json["score"] = old?.score ?: 100
        json["deadline"] = deadline!!.time
        json["online"] = if (cbOnline.isChecked) "yes" else "no"
        json["clazzs"] = classes
        json["contents"] = all
        val api = RetrofitClient.getApi(TeachersApi::class.java)
        // The same body goes to taskArrange for a new task and to taskEdit, with taskId, for an
        // existing one.
        val call = if (old == null) api.taskArrange(Gson().toJson(json)) else api.taskEdit(Gson().toJson(json))
        KromiseCall(call)
                .then {
                    XToast.success(applicationContext, if (old == null) "布置成功" else "修改成功", R.mipmap.common_hint_icon_tick)
                    MsgWhat.post(MsgWhat.MSG_NEW_TASK)
                    finish()
                }
                .catch { _, msg -> XToast.danger(applicationContext, msg, R.mipmap.common_hint_exclamation_mark) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reading the lazy player here creates one if no clip was ever played, so release always
        // has a player to act on.
        player.release()
    }
}
