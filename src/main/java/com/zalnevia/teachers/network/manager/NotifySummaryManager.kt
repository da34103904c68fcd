/*
 * Fetches the teacher notice summary as one list without paging. refresh sends the request. load
 * makes no network call and reports failure straight away, so the list never grows beyond its
 * first result.
 */
package com.zalnevia.teachers.network.manager

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.model.Notice
import com.zalnevia.teachers.network.IListManager
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi

class NotifySummaryManager() : IListManager<Notice> {

    private var success : ((List<Notice>) -> Unit)? = null
    private var failure : ((Int , String) -> Unit)? = null

    override fun success(success: (List<Notice>) -> Unit) {
        this.success = success
    }

    override fun failure(failure: (Int, String) -> Unit) {
        this.failure = failure
    }

    override fun refresh() {
        getCall()
    }

    override fun load() { failure?.invoke(110110 ,"") }

    private fun getCall() {
        val call = RetrofitClient.getApi(TeachersApi::class.java).noticeSummary("teacher")
        KromiseCall(call).then {
            // A null or empty summary goes to failure with code 110110 and an empty message, not
            // to success with an empty list.
            if (it.isNullOrEmpty()) failure?.invoke(110110 ,"") else success?.invoke(it)
        }.catch { code, msg -> failure?.invoke(code ,msg)}
    }

}
