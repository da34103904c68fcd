package com.zalnevia.core.network

/**
 * Kromise：请求结果的回调封装，通过 `then` 、 `catch_` 、 `finally_` 分别处理成功、失败与结束。
 */
interface Kromise<T>{

    /**
     * then: 请求成功时回调结果
     */
    fun then(success:(T)->Unit): Kromise<T>

    /**
     * catch_: 请求失败时回调错误码与错误信息
     */
    fun catch_(failure:(errCode:Int,msg:String)->Unit): Kromise<T>
    fun catch(failure:(errCode:Int,msg:String)->Unit): Kromise<T>

    /**
     * finally_: 请求结束时回调
     */
    fun finally_(f:()->Unit)
    fun finally(f:()->Unit)

}
