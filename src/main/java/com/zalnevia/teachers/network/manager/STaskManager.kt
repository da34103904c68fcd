/*
 * Pages through the student task list for one task and class, 15 items per page, with an optional
 * status filter. refresh restarts at page 1 and load requests the current page. The page counter
 * only advances inside the response callback, so it counts the pages that actually arrived.
 */
package com.zalnevia.teachers.network.manager

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.model.STask
import com.zalnevia.teachers.network.IListManager
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi

class STaskManager(private val status : String = "",
                   private val taskId : String,
                   private val classId : String) : IListManager<STask> {

    private var beginTime : Long = 0
    /**
     * This is the next page to request. For example, refresh sends 1, a non-empty reply makes it
     * 2, and the next load sends 2.
     */
    private var page = 1
    private var success : ((List<STask>) -> Unit)? = null
    private var failure : ((Int , String) -> Unit)? = null

    override fun success(success: (List<STask>) -> Unit) {
        this.success = success
    }

    override fun failure(failure: (Int, String) -> Unit) {
        this.failure = failure
    }

    override fun refresh() {
        page = 1
        val params = HashMap<String , String>(8)
        params["ascription"] = "teacher"
        params["taskId"] = taskId
        params["classId"] = classId
        params["page"] = page.toString()
        params["pageSize"] = "15"
        // The default empty status leaves this key out, so the request has no status filter.
        if (status != "") { params["status"] = status }
        getTaskCall(params)
    }

    override fun load() {
        val params = HashMap<String , String>(8)
        params["ascription"] = "teacher"
        params["taskId"] = taskId
        params["classId"] = classId
        if (status != "") { params["status"] = status }
        params["page"] = page.toString()
        params["pageSize"] = "15"
        getTaskCall(params)
    }

    /**
     * The page only advances when a reply arrives, so two loads issued before either returns both
     * send the same page.
     */
    private fun getTaskCall(params: HashMap<String, String>) {
        val call = RetrofitClient.getApi(TeachersApi::class.java).taskList(params)
        KromiseCall(call).then {
            this@STaskManager.beginTime = it.beginTime
            // An empty page leaves page unchanged, so the next load asks for that page again.
            if (it.stasks.isNullOrEmpty()) failure?.invoke(110110 ,"") else {
                page++
                success?.invoke(it.stasks!!)
            }
        }.catch { code, msg -> failure?.invoke(code ,msg)}
    }

}
