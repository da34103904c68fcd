/*
 * Pairs code and message strings with a covariant typed payload.
 */
package com.zalnevia.teachers.model

class Response<out T>(val code: String, val msg: String, val data: T)
