/*
 * Holds the outcome of a decrypt call: a success flag, the plain text or an error message.
 */
package com.galvavia.listsandnotes.utils

data class DecryptionResult(
    val success: Boolean,
    val decryptedText: String? = null,
    val error: String? = null
)
