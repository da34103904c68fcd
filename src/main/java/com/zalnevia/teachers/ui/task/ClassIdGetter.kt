/*
 * Stateless function object that maps an FClass to its classId.
 */
package com.zalnevia.teachers.ui.task

import com.zalnevia.teachers.model.FClass

internal object ClassIdGetter: (FClass)->String {
    override fun invoke(it: FClass) = it.classId
}
