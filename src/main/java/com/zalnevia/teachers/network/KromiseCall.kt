/*
 * Adapts a Retrofit call whose body is a Response wrapper into a chainable promise with then,
 * catch and finally handlers. The chain methods store handlers in mutable fields, and then also
 * enqueues the call with this object as its Retrofit callback. onResponse and onFailure route each
 * outcome through the inner lambdas, which run the stored handler and then the finally action.
 */
package com.zalnevia.teachers.network

import com.zalnevia.core.network.Kromise
import com.zalnevia.core.utils.isNull
import com.zalnevia.teachers.model.MsgWhat
import com.zalnevia.teachers.model.Response

import retrofit2.Call
import retrofit2.Callback

class KromiseCall<T>(private val call: Call<Response<T>>?) : Callback<Response<T>>, Kromise<T> {


    private var success: ((T) -> Unit)? = null
    private var failure: ((Int, String) -> Unit)? = null
    private var finallyAction: (() -> Unit)? = null

    /**
     * Finally runs after the success or failure handler, whichever path the response took.
     */
    private val innerSuccess: (T) -> Unit = {
        success?.invoke(it)
        finallyAction?.invoke()
    }

    private val innerFailure: (Int, String) -> Unit = { code, msg ->
        failure?.invoke(code, msg)
        finallyAction?.invoke()
    }


    /**
     * A 2xx reply with body code "0000" passes its data to success. Any other body code is parsed
     * as an int for failure, so "0003" with a null msg gives failure(3, the fixed fallback text).
     * Non-2xx replies pass the HTTP status and reason, for example 404.
     */
    override fun onResponse(call: Call<Response<T>>?, response: retrofit2.Response<Response<T>>?) {
        response ?: throw NullPointerException()
        if (response.isSuccessful) {
            if (response.body().code == "0000") {
                innerSuccess(response.body().data)
            } else {
                val code = response.body().code
                val msg = response.body().msg

                // token check failed
                if (code == "0002" || msg == "Token校验失败") {
                    MsgWhat.post(MsgWhat.MSG_LOGOUT)
                }

                innerFailure(code.toInt(), if (response.body().msg.isNull()) "接口数据错误" else response.body().msg)
            }
        } else {
            innerFailure(response.code(), response.message())
        }
    }

    /**
     * Transport errors use the fixed code 1000 and the throwable's string form.
     */
    override fun onFailure(call: Call<Response<T>>?, t: Throwable?) {
        innerFailure(1000, "$t")
    }


    /**
     * Nothing is sent until then runs, and with a null call no handler ever fires.
     */
    override fun then(success: (T) -> Unit): Kromise<T> {
        this.success = success
        call?.enqueue(this)
        return this
    }

    override fun catch(failure: (Int, String) -> Unit): Kromise<T> {
        this.failure = failure
        return this
    }

    override fun finally(f: () -> Unit) {
        this.finallyAction = f
    }

    override fun catch_(failure: (Int, String) -> Unit) = this.catch(failure)

    override fun finally_(f: () -> Unit) = this.finally(f)
}
