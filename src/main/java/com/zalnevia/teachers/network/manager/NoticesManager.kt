/*
 * Fetches teacher notices of one type, 15 at a time, and passes each non-empty batch to the
 * registered success callback. refresh asks for the latest batch. load asks for history using the
 * beginTime from the previous reply, so a refresh should come first. Callbacks are stored fields,
 * so register them before calling either method.
 */
package com.zalnevia.teachers.network.manager

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.model.UNotice
import com.zalnevia.teachers.network.IListManager
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi

class NoticesManager(val type: String) : IListManager<UNotice> {

    /**
     * Every reply overwrites this value, even one that has no notices. It stays 0 until the first
     * reply arrives.
     */
    private var beginTime : Long = 0
    private var success : ((List<UNotice>) -> Unit)? = null
    private var failure : ((Int , String) -> Unit)? = null

    override fun success(success: (List<UNotice>) -> Unit) {
        this.success = success
    }

    override fun failure(failure: (Int, String) -> Unit) {
        this.failure = failure
    }

    override fun refresh() {
        val params = HashMap<String ,String>()
        params["ascription"] = "teacher"
        params["type"] = type
        getCall(params)
    }

    override fun load() {
        val params = HashMap<String ,String>()
        params["ascription"] = "teacher"
        params["type"] = type
        // For example, if a refresh reply carried beginTime 1700, this load sends time "1700".
        params["operate"] = "history"
        params["time"] = beginTime.toString()
        getCall(params)
    }


    private fun getCall(params: HashMap<String, String>) {

        // This writes into the caller's map, so both refresh and load send a count of 15.
        params["count"] = "15"
        val call = RetrofitClient.getApi(TeachersApi::class.java).noticeList(params)
        KromiseCall(call).then {
            this@NoticesManager.beginTime = it.beginTime
            if (it.notices.isNullOrEmpty()) failure?.invoke(110110 ,"") else success?.invoke(it.notices!!)
        }.catch { code, msg -> failure?.invoke(code ,msg) }
    }

}
