package com.zalnevia.teachers.model

/**
 * {"key": "CV-BC-508.jpg"}
 */
data class UploadFile(
    val key: String
)
