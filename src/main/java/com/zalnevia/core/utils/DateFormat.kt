package com.zalnevia.core.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Formats epoch milliseconds with the pattern. With hideCurrentYear, a time in the current year
 * is shown without the year part of the pattern ("yyyy/MM/dd HH:mm" gives "MM/dd HH:mm").
 */
fun dateFormat(time: Long, pattern: String, hideCurrentYear: Boolean = false): String {
    val calendar = Calendar.getInstance()
    val year = calendar.get(Calendar.YEAR)
    calendar.timeInMillis = time
    val format = if (hideCurrentYear && calendar.get(Calendar.YEAR) == year) {
        pattern.replace(Regex("y+[^A-Za-z]*"), "")
    } else {
        pattern
    }
    return SimpleDateFormat(format, Locale.getDefault()).format(calendar.time)
}

fun Long.dateFormat(pattern: String): String = dateFormat(this, pattern)
