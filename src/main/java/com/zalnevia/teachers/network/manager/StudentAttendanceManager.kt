/*
 * Fetches one student's attendance for a given date, optionally narrowed to one attendance value,
 * and passes on a prompt the reply may carry. Only refresh sends a request. It reads date and the
 * filter when it builds the parameters, and the listener is read when the reply arrives.
 */
package com.zalnevia.teachers.network.manager

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.model.Attendance
import com.zalnevia.teachers.network.IListManager
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi

/**
 * date is a public var, so it can be changed between refresh calls without creating a new manager.
 */
class StudentAttendanceManager(private val studentId : String , var date : Long) : IListManager<Attendance> {

    private var beginTime : Long = 0
    private var attendance = ""
    private var success : ((List<Attendance>) -> Unit)? = null
    private var failure : ((Int , String) -> Unit)? = null
    /**
     * This receives tprompt and track from the reply. It is only called when tprompt is non-empty.
     */
    private var listener : ((String , String) -> Unit)? = null

    override fun success(success: (List<Attendance>) -> Unit) {
        this.success = success
    }

    override fun failure(failure: (Int, String) -> Unit) {
        this.failure = failure
    }

    override fun refresh() {
        val params = HashMap<String ,String>()
        params["ascription"] = "teacher"
        params["studentId"] = studentId
        params["date"] = date.toString()
        // An empty attendance value, which is the initial one, sends no filter. Calling
        // setAttendance with an empty string clears the filter.
        if (attendance != "") { params["attendance"] = attendance }
        getCall(params)
    }

    override fun load() {

    }

    fun setAttendance(attendance : String) { this.attendance = attendance }

    fun setListener(listener: (String , String) -> Unit) { this.listener = listener }

    private fun getCall(params: HashMap<String, String>) {

        params["count"] = "15"
        val call = RetrofitClient.getApi(TeachersApi::class.java).studentAttendance(params)
        KromiseCall(call).then {
            // The prompt reaches the listener before success or failure runs, even when the
            // attendance list is empty.
            if (!it.tprompt.isNullOrEmpty()) listener?.invoke(it.tprompt ,it.track)
            this@StudentAttendanceManager.beginTime = it.beginTime
            if (it.attendances.isNullOrEmpty()) failure?.invoke(110110 ,"") else success?.invoke(it.attendances!!)
        }.catch { code, msg -> failure?.invoke(code ,msg) }
    }

}
