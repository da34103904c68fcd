/*
 * Wraps a single live url, which may be null.
 */
package com.zalnevia.teachers.model

data class Live(val liveUrl:String?)
