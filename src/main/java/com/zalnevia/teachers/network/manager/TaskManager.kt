/*
 * Pages through the teacher's task list from TeachersApi, 15 tasks per request, optionally
 * filtered by status. Callers set the success and failure callbacks first, then call refresh to
 * restart at page 1 or load to fetch the next page. Both build a query map and pass it to
 * getTaskCall. The shared page counter only moves forward after a non-empty response, so a failed
 * or empty load asks for the same page again.
 */
package com.zalnevia.teachers.network.manager

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.model.Task
import com.zalnevia.teachers.model.TaskList
import com.zalnevia.teachers.network.IListManager
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi

class TaskManager(private val status: String = "") : IListManager<Task> {

    /**
     * Next page to request. Example: refresh asks for page 1 and, if tasks come back, leaves page
     * at 2 for the next load.
     */
    private var page = 1

    private var beginTime = 0L

    /**
     * Both callbacks stay null until set, and any response that arrives before then is dropped
     * without notice.
     */
    private var success: ((List<Task>) -> Unit)? = null
    private var failure: ((Int, String) -> Unit)? = null

    override fun success(success: (List<Task>) -> Unit) {
        this.success = success
    }

    override fun failure(failure: (Int, String) -> Unit) {
        this.failure = failure
    }

    override fun refresh() {
        page = 1
        val params = HashMap<String, String>(8)
        params["ascription"] = "teacher"
        params["page"] = page.toString()
        params["pageSize"] = "15"
        // An empty status sends no status parameter, so the server applies no status filter.
        if (status != "") params["status"] = status
        getTaskCall(params)
    }

    override fun load() {
        val params = HashMap<String, String>(8)
        params["ascription"] = "teacher"

        if (status != "") params["status"] = status
        params["page"] = page.toString()
        params["pageSize"] = "15"
        getTaskCall(params)
    }

    private fun getTaskCall(params: HashMap<String, String>) {
        val call = RetrofitClient.getApi(TeachersApi::class.java).taskList(params)
        KromiseCall<TaskList>(call).then {
            // beginTime is recorded from every response, including empty ones.
            beginTime = it.beginTime
            if (!it.tasks.isNullOrEmpty()) {
                page++
                success?.invoke(it.tasks)
            } else {
                // empty page: reported as failure with code 110110
                failure?.invoke(110110, "")
            }
        }.catch_ { code, msg ->
            failure?.invoke(code, msg)
        }
    }
}
