/*
 * Immutable record of one search hit about a user; every field is a non-null string.
 */
package com.zalnevia.teachers.model

data class SearchResult(val userId      : String,
                        val name        : String,
                        val firstSpell  : String,
                        val portrait    : String,
                        val no          : String,
                        val tel         : String
    )
