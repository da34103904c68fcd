/*
 * Pages through class score records: refresh fetches the newest page and load fetches older ones,
 * asking for 15 items each time. Every successful response overwrites beginTime, and load sends it
 * as the time cursor, so load depends on an earlier response. Items go to the success callback
 * registered beforehand; empty results and errors go to failure, and unset callbacks are skipped.
 */
package com.zalnevia.teachers.network.manager

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.model.CScore
import com.zalnevia.teachers.network.IListManager
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi

class CScoreManager() : IListManager<CScore> {

    private var beginTime: Long = 0

    private var success: ((List<CScore>) -> Unit)? = null

    private var failure: ((Int, String) -> Unit)? = null

    override fun success(success: (List<CScore>) -> Unit) {
        this.success = success
    }

    override fun failure(failure: (Int, String) -> Unit) {
        this.failure = failure
    }

    override fun refresh() {
        startCall(hashMapOf("operate" to "update"))
    }

    override fun load() {
        startCall(hashMapOf("time" to "$beginTime", "operate" to "history"))
    }

    private fun startCall(params: HashMap<String, String>) {
        // Added here so that both refresh and load share the same page size.
        params["count"] = "15"
        val call = RetrofitClient.getApi(TeachersApi::class.java)
                .classScore(params)
        KromiseCall(call).then {
            beginTime = it.beginTime
            if (it.cscores != null && it.cscores.isNotEmpty()) {
                success?.invoke(it.cscores)
            } else {
                // A null or empty list is reported as failure with the fixed code 110110, not as
                // an empty success.
                failure?.invoke(110110, "")
            }
        }.catch_ { code, message ->
            failure?.invoke(code, message)
        }
    }
}
