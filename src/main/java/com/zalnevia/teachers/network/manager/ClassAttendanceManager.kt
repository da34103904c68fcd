/*
 * Pages through class attendance and flattens each dated record's counts into a single list.
 * refresh asks for 7 items with no time cursor, while load asks for 15 history items and sends the
 * saved beginTime. Each successful response updates beginTime before anything is delivered. Items
 * then go to the success callback, and empty results or errors go to the failure callback.
 */
package com.zalnevia.teachers.network.manager

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.model.ACCount
import com.zalnevia.teachers.network.IListManager
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi

class ClassAttendanceManager() : IListManager<Triple<ACCount, Long, Boolean>> {

    private var beginTime: Long = 0

    private var success: ((List<Triple<ACCount, Long, Boolean>>) -> Unit)? = null

    private var failure: ((Int, String) -> Unit)? = null

    override fun success(success: (List<Triple<ACCount, Long, Boolean>>) -> Unit) {
        this.success = success
    }

    override fun failure(failure: (Int, String) -> Unit) {
        this.failure = failure
    }

    override fun refresh() {
        // The capacity of 8 only sizes the map; refresh sends no operate or time key, unlike load.
        startCall(HashMap<String, String>(8).apply { this["count"] = "7" })
    }

    override fun load() {
        startCall(HashMap<String, String>(8).apply {
            this["time"] = "$beginTime"
            this["count"] = "15"
            this["operate"] = "history"
        })
    }

    private fun startCall(params: HashMap<String, String>) {
        val call = RetrofitClient.getApi(TeachersApi::class.java)
                .classAttendance(params)
        KromiseCall(call).then {
            // Stored even when the list turns out empty, so the next load uses this response's
            // cursor.
            beginTime = it.beginTime
            if (it.attendances != null && it.attendances.isNotEmpty()) {
                val list = it.attendances.flatMap { attendance ->
                    val date = attendance.date
                    attendance.ccounts!!.map { acCount -> acCount to date }
                }
                val success = success
                // The Boolean marks the first count of each date
                val result = if (success != null) {
                    // Response order is kept: records dated d1 with counts [a, b] and d2 with [c]
                    // give (a, d1, true), (b, d1, false), (c, d2, true).
                    it.attendances.flatMap { attendance ->
                        val date = attendance.date
                        attendance.ccounts!!.mapIndexed { index, acCount -> Triple(acCount, date, index == 0) }
                    }
                } else null
                success?.invoke(result!!)
            } else {
                // A null or empty attendance list is reported as failure with the fixed code
                // 110110.
                failure?.invoke(110110, "")
            }
        }.catch_ { code, message ->
            failure?.invoke(code, message)
        }
    }
}
