package com.zalnevia.core.utils

import java.security.MessageDigest

object EncryptUtils {

    /**
     * MD5 of the string's UTF-8 bytes as 32 uppercase hex digits.
     */
    fun encryptMD5ToString(data: String): String =
        MessageDigest.getInstance("MD5").digest(data.toByteArray(Charsets.UTF_8))
            .joinToString("") { String.format("%02X", it) }
}
