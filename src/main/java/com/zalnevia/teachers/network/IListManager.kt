/*
 * Contract for loading a list of T, reporting results through registered callbacks.
 */
package com.zalnevia.teachers.network

interface IListManager<T> {
    fun success(success: (List<T>) -> Unit)
    fun failure(failure: (Int, String) -> Unit)
    fun load()
    fun refresh()
}
