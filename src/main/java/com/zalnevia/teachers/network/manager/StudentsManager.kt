/*
 * Pages through the current teacher's students 20 at a time, identified by the logged-in user's
 * id. refresh restarts at page index 0, and load requests the current index. Each non-empty reply
 * moves the index forward by one.
 */
package com.zalnevia.teachers.network.manager

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.model.SearchResult
import com.zalnevia.teachers.network.IListManager
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi

class StudentsManager : IListManager<SearchResult> {

    private var count = 20
    private var pageIndex = 0
    private var success : ((List<SearchResult>) -> Unit)? = null
    private var failure : ((Int , String) -> Unit)? = null

    override fun success(success: (List<SearchResult>) -> Unit) {
        this.success = success
    }

    override fun failure(failure: (Int, String) -> Unit) {
        this.failure = failure
    }

    override fun refresh() {
        pageIndex = 0
        val params = HashMap<String , String>()
        params["pageIndex"] = pageIndex.toString()
        params["count"] = count.toString()
        // UserManager.user must be set before refresh or load, because the !! throws
        // NullPointerException when it is null.
        params["teacherId"] = UserManager.user!!.userId
        startCall(params)
    }

    override fun load() {
        val params = HashMap<String , String>()
        params["pageIndex"] = pageIndex.toString()
        params["count"] = count.toString()
        params["teacherId"] = UserManager.user!!.userId
        startCall(params)
    }

    private fun startCall(params: HashMap<String, String>){
        val call = RetrofitClient.getApi(TeachersApi::class.java).studentSearch(params)
        KromiseCall(call).then {
            // For example, refresh sends pageIndex 0, a non-empty reply makes it 1, and the next
            // load sends 1. A null or empty reply goes to failure with code 110110 and leaves the
            // index unchanged.
            if (it.isNullOrEmpty()) failure?.invoke(110110 ,"") else {
                pageIndex++
                success?.invoke(it!!)
            }
        }.catch { code, msg -> failure?.invoke(code ,msg)}
    }

}
