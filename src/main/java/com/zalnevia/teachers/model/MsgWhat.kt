/*
 * Wraps an integer code in an android.os.Message and posts it on the default EventBus, and the
 * subscribers branch on the constants below.
 */
package com.zalnevia.teachers.model

import org.greenrobot.eventbus.EventBus

/**
 * 首页消息机制.
 */
object MsgWhat {
    /**
     * Each call creates a new Message in which only what is set.
     */
    fun getMessage(what: Int): android.os.Message {
        val message = android.os.Message()
        message.what = what
        return message
    }

    /**
     * Only subscribers registered on the default EventBus for android.os.Message receive the post.
     */
    fun post(what: Int) {
        EventBus.getDefault().post(getMessage(what))
    }

    /**
     * Codes 1 to 5 are distinct, so a new code must not reuse one.
     */
    const val MSG_LOGOUT = 1 //退出登录

    const val MSG_SEARCH = 2 //搜索

    const val MSG_NEW_TASK = 3 //切换到新作业

    const val MSG_CORRECTING_TASK = 4 // 切换到待批改作业

    const val MSG_ABSENCE_SETTING = 5 //按周天设置缺勤
}
