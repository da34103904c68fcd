/*
 * Hosts an ObjectFragment for choosing classes. The title bar's menu button posts the fragment's
 * selected class ids to EventBus and closes the screen. If nothing is selected, it shows a warning
 * toast and stays open.
 */
package com.zalnevia.teachers.ui.task

import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.widget.toast.XToast
import org.greenrobot.eventbus.EventBus

class ArrangeObjectActivity : BaseActivity() {
    override fun onInitView() {
        super.onInitView()
        // The fragment is created first so that the menu click lambda and the transaction below
        // share this same instance.
        val fragment = ObjectFragment.newInstance()
        title!!.apply {
            setTitle("选择布置对象")
            this.setImageResId(R.mipmap.common_nav_icon_back)
            this.setOnBackClickListener {
                finish()
            }
            this.setMenu("确定")
            this.setOnMenuClickListener {
                val classIds = fragment.getSelectClass()
                if (classIds.isNotEmpty()) {
                    // The collection itself is posted, so subscribers receive it by its runtime
                    // type.
                    EventBus.getDefault().post(classIds)
                    finish()
                } else {
                    XToast.danger(applicationContext, "请至少选择1个班级", R.mipmap.common_hint_exclamation_mark)
                }
            }
        }
        supportFragmentManager.run {
            val transaction = beginTransaction()
            // The fragment is added with an empty tag, so it cannot be found by tag later.
            transaction.add(R.id.ll_container, fragment, "")
            transaction.commit()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_arrange_object
    }
}
