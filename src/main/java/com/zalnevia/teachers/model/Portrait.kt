/*
 * Wraps one portrait string in an immutable data class.
 */
package com.zalnevia.teachers.model

data class Portrait(val portrait: String)
