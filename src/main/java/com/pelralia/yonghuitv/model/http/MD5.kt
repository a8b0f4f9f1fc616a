package com.pelralia.yonghuitv.model.http

import java.security.MessageDigest

object MD5 {
    /**
     * Lowercase hex MD5 of the UTF-8 bytes, as the login request sends the password.
     */
    fun encodeMD5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
