/*
 * Pages through messages scoped to the ascription teacher, 15 per request. refresh sends no
 * operate or time key, while load asks for history before the saved beginTime. Unlike a plain
 * assignment, beginTime changes only when the response carries one, so a response without it keeps
 * the previous cursor for the next load.
 */
package com.zalnevia.teachers.network.manager

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.model.Message
import com.zalnevia.teachers.network.IListManager
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi

class LeaveMessageManager : IListManager<Message> {

    private var beginTime: Long = 0

    private var success: ((List<Message>) -> Unit)? = null

    private var failure: ((Int, String) -> Unit)? = null

    override fun success(success: (List<Message>) -> Unit) {
        this.success = success
    }

    override fun failure(failure: (Int, String) -> Unit) {
        this.failure = failure
    }

    override fun refresh() {
        startCall(hashMapOf("ascription" to "teacher"))
    }

    override fun load() {
        // The ascription key is repeated here because each call builds a fresh map.
        startCall(hashMapOf("ascription" to "teacher", "operate" to "history", "time" to "${beginTime}"))
    }

    private fun startCall(params: HashMap<String, String>) {
        params["count"] = "15"
        val call = RetrofitClient.getApi(TeachersApi::class.java)
                .messageList(params)
        KromiseCall(call).then {
            if (it.beginTime != null) {
                beginTime = it.beginTime
            }
            if (it.messages != null && it.messages.isNotEmpty()) {
                success?.invoke(it.messages)
            } else {
                // An empty page is reported through failure with code 110110, not as an empty
                // success.
                failure?.invoke(110110, "")
            }
        }.catch_ { code, message ->
            failure?.invoke(code, message)
        }
    }
}
