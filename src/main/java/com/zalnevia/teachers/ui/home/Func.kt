/*
 * One function entry: icon resource, label and a mutable badge count.
 */
package com.zalnevia.teachers.ui.home

data class Func(val icon: Int, val name: String, var count: Int = 0)
