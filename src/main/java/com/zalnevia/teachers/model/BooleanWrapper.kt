/*
 * Mutable box that lets several holders share and change one Boolean.
 */
package com.zalnevia.teachers.model

data class BooleanWrapper (var value: Boolean)
