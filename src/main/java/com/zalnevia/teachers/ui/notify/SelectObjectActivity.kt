/*
 * Shows a NoticeObjectFragment for picking the recipients of a notice, with the member kind taken
 * from the ARGS_TYPE extra through NMember.type2Code. The title bar's menu button posts the
 * fragment's selected members on the default EventBus and closes the screen, so the result reaches
 * only subscribers registered at that moment. The search bar asks the fragment to saveObjectLocal
 * before it opens SearchActivity. The fragment is created first because both the menu handler and
 * the search handler capture it.
 */
package com.zalnevia.teachers.ui.notify

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.model.NMember
import org.greenrobot.eventbus.EventBus

class SelectObjectActivity : BaseActivity() {

    private val tvSearch: TextView by lazy { findViewById<TextView>(R.id.tv_search) }

    override fun onInitView() {
        super.onInitView()

        val fragment = NoticeObjectFragment.newInstance(
            NMember.type2Code(intent.getStringExtra(ARGS_TYPE)))
        val title = this.title!!
        title.setTitle("选择发布对象")
        title.setImageResId(R.mipmap.common_nav_icon_back)
        title.setOnBackClickListener { this@SelectObjectActivity.finish() }
        title.setMenu("确定")
        title.setOnMenuClickListener {
            EventBus.getDefault().post(fragment.getSelectMembers())
            this@SelectObjectActivity.finish()
        }

        // Builds the search hint from the same type code: 0 student, 1 teacher, 2 class, 3 grade,
        // and any other code falls to custom. For example, code 2 gives "搜索班级".
        this.tvSearch.text = "搜索" + when(NMember.type2Code(intent.getStringExtra(ARGS_TYPE))) {
            0 -> "学生"
            1 -> "老师"
            2 -> "班级"
            3 -> "年级"
            else -> "自定义"
        }
        findViewById<View>(R.id.ll_search).setOnClickListener {
            // The fragment writes its selection out locally before SearchActivity takes the
            // foreground.
            fragment.saveObjectLocal()
            startActivity(Intent(this, SearchActivity::class.java))
        }

        // The transaction adds the fragment under the tag "object" and is not added to the back
        // stack, so Back leaves the activity.
        val transaction = this.supportFragmentManager.beginTransaction()
        transaction.add(R.id.fl_fragment, fragment, "object")
        transaction.commit()
    }

    override fun onInitData() {
        super.onInitData()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_notify_object
    }

    companion object {
        const val ARGS_TYPE = "ARGS_TYPE"
    }

}
