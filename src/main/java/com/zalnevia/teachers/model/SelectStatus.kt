/*
 * Mutable pair of selection flags that can be reassigned after construction.
 */
package com.zalnevia.teachers.model

data class SelectStatus(var isSelect: Boolean, var isSelectAll:Boolean)
