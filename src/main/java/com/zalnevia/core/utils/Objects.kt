/*
 * Null tests as top-level functions and as a receiver extension.
 */
package com.zalnevia.core.utils

fun isNull(any: Any?): Boolean = any == null

fun isNotNull(any: Any?): Boolean = any != null

@JvmName("isNullReceiver")
fun Any?.isNull(): Boolean = this == null
