/*
 * Plain holder for a banner's cover, description and optional link.
 */
package com.zalnevia.teachers.model

data class Banner(
        val cover: String,
        val descri: String,
        val url: String?
)
