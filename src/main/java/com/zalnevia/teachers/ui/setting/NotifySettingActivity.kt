/*
 * Shows two switches for push-notification preferences and fills them from the logged-in user's
 * settings in onInitData. Flipping a switch writes the new value into that shared settings object
 * first. updateSet then sends it to the server and saves it locally on success. Every path uses
 * UserManager.user with !!, so a user must be present.
 */
package com.zalnevia.teachers.ui.setting

import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.network.manager.UserManager
import com.zalnevia.widget.SlideSwitch
import com.zalnevia.widget.toast.XToast

class NotifySettingActivity : BaseActivity() {
    /**
     * The lazy lookup finds the view on first use, after the layout is set.
     */
    private val ssLeaveMessage: SlideSwitch by lazy { findViewById<SlideSwitch>(R.id.ss_leave_message) }
    private val ssHomeWork: SlideSwitch by lazy { findViewById<SlideSwitch>(R.id.ss_home_work) }
    override fun onInitView() {
        super.onInitView()
        title!!.apply {
            setTitle("推送通知")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
        }
        ssLeaveMessage.setOnSwitchStateChangeListener {
            UserManager.user!!.set.isMessageNotify = it
            updateSet()
        }
        ssHomeWork.setOnSwitchStateChangeListener {
            UserManager.user!!.set.isTaskNotify = it
            // Passing false makes a failed save revert the homework switch instead of the message
            // switch.
            updateSet(false)
        }
    }

    override fun onInitData() {
        super.onInitData()
        val uSet = UserManager.user!!.set
        ssLeaveMessage.setOn(uSet.isMessageNotify)
        ssHomeWork.setOn(uSet.isTaskNotify)
    }

    /**
     * isMessageSet picks which switch to undo if the save fails; it defaults to the message
     * switch.
     */
    private fun updateSet(isMessageSet: Boolean = true) {
        UserManager.updateUSet()
                .then {
                    UserManager.updateLocal()
                }
                .catch { _, msg ->
                    XToast.danger(applicationContext, msg, R.mipmap.common_hint_exclamation_mark)
                    // Saving failed: flip the changed switch back and restore the local setting
                    if (isMessageSet) {
                        ssLeaveMessage.setOn(!ssLeaveMessage.isOn)
                        // This reads isOn after the flip, so the stored value matches what the
                        // switch now shows.
                        UserManager.user!!.set.isMessageNotify = ssLeaveMessage.isOn
                    } else {
                        ssHomeWork.setOn(!ssHomeWork.isOn)
                        UserManager.user!!.set.isTaskNotify = ssHomeWork.isOn
                    }
                }
    }

    override fun getLayoutId() = R.layout.activity_notify_setting
}
