/*
 * Stateless function object that maps an FClass to its name string.
 */
package com.zalnevia.teachers.ui.task

import com.zalnevia.teachers.model.FClass

internal object ClassNameGetter :(FClass)->String {
    override fun invoke(it: FClass) = it.name
}
