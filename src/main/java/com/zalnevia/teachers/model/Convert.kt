/*
 * Converts a member between the database entity DBMember and NMember in both directions, carrying
 * over the same six fields each way.
 */
package com.zalnevia.teachers.model

import com.zalnevia.teachers.db.entity.DBMember

fun DBMember.convert() =
    NMember(
        memberId = memberId,
        name = name,
        type = type,
        initials = initials,
        no = no,
        portrait = portrait
    )

/**
 * The arguments are passed by position, so their order must match the order of DBMember's
 * constructor parameters.
 */
fun NMember.convert() =
    DBMember(
        memberId,
        name,
        type,
        initials,
        no,
        portrait
    )
