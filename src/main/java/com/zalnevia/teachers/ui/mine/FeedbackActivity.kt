/*
 * Lets the user write feedback text, attach up to four images and submit them. The adapter holds
 * the chosen image paths, plus an empty string that acts as the add button. The image picker, the
 * delete handler and onActivityResult keep that entry at the end only while fewer than four images
 * are held. On submit, any images are uploaded first, and the feedback call is sent only once
 * every upload has returned a key.
 */
package com.zalnevia.teachers.ui.mine

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import com.zalnevia.core.components.TextListener
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi
import com.zalnevia.teachers.network.manager.CommonManager
import com.zalnevia.teachers.ui.common.ImageAdapter
import com.zalnevia.widget.matisse.Matisse
import com.zalnevia.widget.matisse.MimeType
import com.zalnevia.widget.matisse.engine.impl.GlideEngine
import com.zalnevia.widget.matisse.internal.entity.CaptureStrategy
import com.zalnevia.widget.preview.PreviewActivity
import com.zalnevia.widget.toast.XToast

class FeedbackActivity : BaseActivity() {
    companion object {
        /**
         * Request code passed to the picker; onActivityResult acts only on results carrying it.
         */
        const val REQUEST_CODE_CHOOSE = 100
    }

    override fun getLayoutId(): Int = R.layout.activity_feedback

    private val etFeedbackContent: EditText by lazy { findViewById<EditText>(R.id.et_feedback_content) }
    private val tvLeftText: TextView by lazy { findViewById<TextView>(R.id.tv_left_count) }
    private val tvLeftImage: TextView by lazy { findViewById<TextView>(R.id.tv_left_photo) }
    private val rvImages: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_images) }
    private val adapter = ImageAdapter()
    override fun onInitView() {
        super.onInitView()
        title?.apply {
            // 标题
            setTitle("意见反馈")
            // 返回按钮 图片和监听
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
            //右侧文字 和监听
            setMenu("提交")
            setOnMenuClickListener { feedback() }
        }

        // Updates the character counter on every edit, for example 12 characters shows "12/500".
        etFeedbackContent.addTextChangedListener(TextListener({
            tvLeftText.text = "${it!!.length}/500"
        }))

        rvImages.adapter = adapter
        // 末尾的空字符串 item 是添加图片的 + 号
        adapter.add("")

        // Four columns, so a full set of four images fills exactly one row.
        rvImages.layoutManager = GridLayoutManager(this, 4)
        // A tap on the empty-string entry opens the picker; taps on an image either delete it or
        // preview it.
        adapter.listener = { view, position ->
            if (adapter.data[position] == "") {
                // maxSelectable counts the add entry in data.size, so with two images plus the
                // entry (size 3) it allows 2 more, for a total of 4.
                Matisse.from(this@FeedbackActivity)
                        .choose(MimeType.ofImage(), true)
                        .countable(true)
                        .maxSelectable(5 - adapter.data.size)
                        .capture(true)
                        .captureStrategy(CaptureStrategy(true, "com.zalnevia.teachers.fileprovider"))
                        .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size))
                        .restrictOrientation(SCREEN_ORIENTATION_UNSPECIFIED)
                        .imageEngine(GlideEngine())
                        .forResult(REQUEST_CODE_CHOOSE)
            } else {
                if (view.id == R.id.iv_delete) {
                    // After deleting from a full set of four, three images remain with no add
                    // entry, so the check below appends one again.
                    adapter.removeAt(position)
                    // 删除后剩3张图片且没有 + 号 item 时，恢复 + 号 item
                    if (adapter.data.size == 3 && adapter.data[2] != "") {
                        adapter.add("")
                    }
                    adapter.notifyDataSetChanged()
                    setLeftCount()
                } else {
                    // The add entry is always last, so filtering it out leaves each image's
                    // position unchanged for the preview.
                    PreviewActivity.start(this@FeedbackActivity, adapter.data.filter { it != "" } as ArrayList<String>, position)
                }
            }
        }
    }

    /**
     * Assumes the last item is the add entry, which is true whenever the picker could be opened.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            val list = Matisse.obtainPathResult(data!!)
            // Drops the add entry so the new paths go after the existing images.
            adapter.removeAt(adapter.data.size - 1)
            adapter.addAll(list)
            // Appends the add entry again only while fewer than four images are held, for example
            // 1 plus 2 picked gives size 3, so the entry returns.
            if (adapter.data.size < 4) {
                adapter.add("")
            }
            setLeftCount()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Number of attached images, excluding the add entry; feedback() reads it to decide whether
     * anything was entered.
     */
    private var count = 0
    private fun setLeftCount() {
        // For example, ["a","b",""] gives 2 and shows "2/4".
        count = if (adapter.data.last() == "") adapter.itemCount - 1 else adapter.itemCount
        tvLeftImage.text = "$count/4"
    }

    private fun feedback() {
        // 判断空
        if (etFeedbackContent.text.isBlank() && count == 0) {
            // Submission is refused only when the text is blank and there are no images, so either
            // one alone is enough.
            XToast.danger(this, "反馈内容不能为空")
            return
        }
        // 准备数据
        val params = HashMap<String, String>()
        params["text"] = etFeedbackContent.text.toString()

        // Removes the add entry so only real file paths are uploaded.
        val paths = adapter.data.filter { it != "" }
        loading.show("提交中...")
        if (paths.isNotEmpty()) {
            // 上传图片
            val listUrl = ArrayList<String>(paths.size)
            // uploadFile returns one result per path; each success appends its key as its callback
            // runs.
            CommonManager.uploadFile(paths, "feedback").forEach {
                it.then {
                    listUrl.add(it.key)
                    // Only the callback that brings the count up to the number of paths sends the
                    // request, joining the keys with commas.
                    if (listUrl.size == paths.size) {
                        params["image"] = listUrl.joinToString(separator = ",")
                        KromiseCall(RetrofitClient.getApi(TeachersApi::class.java).feedback(params))
                                .then {
                                    XToast.success(applicationContext, "您的意见反馈已提交", R.mipmap.common_hint_icon_tick)
                                    finish()
                                }
                                .catch { code, msg ->
                                    XToast.danger(applicationContext, msg, R.mipmap.common_hint_exclamation_mark)
                                }
                                .finally {
                                    // Runs after either success or failure of the submit call.
                                    loading.dismiss()
                                }
                    }
                }.catch { code, msg ->
                    XToast.danger(applicationContext, msg, R.mipmap.common_hint_exclamation_mark)
                    // On a failed upload the count never reaches paths.size, so no submit happens
                    // and the loading dialog is closed here.
                    loading.dismiss()
                }
            }
        } else {
            // With no images, the text is submitted directly without an "image" parameter.
            KromiseCall(RetrofitClient.getApi(TeachersApi::class.java).feedback(params))
                    .then {
                        XToast.success(applicationContext, "您的意见反馈已提交", R.mipmap.common_hint_icon_tick)
                        finish()
                    }
                    .catch { code, msg ->
                        XToast.danger(applicationContext, msg, R.mipmap.common_hint_exclamation_mark)
                    }
                    .finally {
                        loading.dismiss()
                    }
        }
    }
}
