/*
 * Pages through integral records, 15 per request: refresh fetches the newest page and load fetches
 * history before the saved beginTime. Each successful response also goes to initLoader whenever it
 * carries an integral value. After that, beginTime is updated and the list goes to the success or
 * failure callback that was registered beforehand.
 */
package com.zalnevia.teachers.network.manager

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.model.Integral
import com.zalnevia.teachers.model.IntegralDetail
import com.zalnevia.teachers.network.IListManager
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi

class IntegralManager(private val initLoader: (IntegralDetail) -> Unit) : IListManager<Integral> {

    private var beginTime: Long = 0

    private var success: ((List<Integral>) -> Unit)? = null

    private var failure: ((Int, String) -> Unit)? = null

    override fun success(success: (List<Integral>) -> Unit) {
        this.success = success
    }

    override fun failure(failure: (Int, String) -> Unit) {
        this.failure = failure
    }

    override fun refresh() {
        startCall(hashMapOf("operate" to "update"))
    }

    override fun load() {
        startCall(hashMapOf("operate" to "history", "time" to "$beginTime"))
    }

    private fun startCall(params: HashMap<String, String>) {
        params["count"] = "15"
        val call = RetrofitClient.getApi(TeachersApi::class.java)
                .integralDetail(params)
        KromiseCall(call).then {
            if (it.integral != null) {
                // Runs before the list callbacks, so its effects are already in place when they
                // fire, and it still runs when the list itself is empty.
                initLoader(it)
            }
            // Overwritten on every successful response, so the next load continues from this page.
            beginTime = it.beginTime
            if (it.integrals != null && it.integrals.isNotEmpty()) {
                success?.invoke(it.integrals)
            } else {
                // A null or empty list is reported as failure with the fixed code 110110.
                failure?.invoke(110110, "")
            }
        }.catch_ { code, message ->
            failure?.invoke(code, message)
        }
    }
}
