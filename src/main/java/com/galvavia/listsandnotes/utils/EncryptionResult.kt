/*
 * Holds the outcome of an encrypt call: a success flag, the encoded text or an error message.
 */
package com.galvavia.listsandnotes.utils

data class EncryptionResult(
    val success: Boolean,
    val encryptedText: String? = null,
    val error: String? = null
)
