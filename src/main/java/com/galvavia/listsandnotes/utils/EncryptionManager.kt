/*
 * Turns a text and a password into one Base64 string and back, using AES in GCM mode with a key
 * stretched from the password by PBKDF2. encrypt draws a fresh random salt and IV, derives the
 * key, encrypts, and packs salt, IV and ciphertext into one string. decrypt unpacks that layout,
 * derives the same key from the stored salt and checks the GCM tag while decrypting, and
 * validatePassword reuses decrypt. No state is kept between calls, and failures come back inside a
 * result object instead of being thrown.
 */
package com.galvavia.listsandnotes.utils

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encryption manager using AES-256-GCM with PBKDF2 key derivation
 * Handles password-based encryption/decryption
 */
object EncryptionManager {
    
    /**
     * The salt and IV lengths fix the byte layout that decrypt slices apart, and with
     * ITERATION_COUNT and KEY_SIZE they shape the derived key, so changing any of them stops text
     * encrypted earlier from decrypting.
     */
    private const val ALGORITHM = "AES/GCM/NoPadding"
    private const val KEY_SIZE = 256
    private const val ITERATION_COUNT = 10000
    private const val SALT_LENGTH = 16 // 128 bits
    private const val IV_LENGTH = 12   // 96 bits for GCM
    /**
     * A 128-bit tag means doFinal appends 16 tag bytes to the ciphertext on encrypt and checks
     * them on decrypt.
     */
    private const val GCM_TAG_LENGTH = 128 // bits
    
    /**
     * Encrypts plain text with password
     * Format: [salt(16)][IV(12)][encrypted data]
     * @return EncryptionResult with encrypted text or error
     */
    fun encrypt(plainText: String, password: String): EncryptionResult {
        return try {
            Logger.debug("Starting encryption process")
            
            // An empty password is refused before any key work, and the return leaves the function
            // with a failure result.
            if (password.isEmpty()) {
                Logger.error("Encryption failed: empty password")
                return EncryptionResult(
                    success = false,
                    error = "Password cannot be empty"
                )
            }
            
            // Salt and IV are new random bytes on each call, so encrypting the same text with the
            // same password twice gives different output.
            val salt = generateSalt()
            val iv = generateIV()
            val secretKey = deriveKey(password, salt)
            
            val cipher = Cipher.getInstance(ALGORITHM)
            val gcmSpec = GCMParameterSpec(GCM_TAG_LENGTH, iv)
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, gcmSpec)
            
            val cipherText = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
            
            // Format: salt + iv + cipherText
            val combined = salt + iv + cipherText
            // Example: plain text "hi" is 2 UTF-8 bytes, the ciphertext with its tag is 18, the
            // combined array is 16 + 12 + 18 = 46 bytes, and NO_WRAP Base64 turns that into 64
            // characters on one line.
            val encoded = Base64.encodeToString(combined, Base64.NO_WRAP)
            
            Logger.info("Encryption successful, output length: ${encoded.length}")
            
            EncryptionResult(
                success = true,
                encryptedText = encoded
            )
        } catch (e: Exception) {
            // An exception from the key factory or cipher becomes a failure result carrying the
            // exception message.
            Logger.error("Encryption failed", e)
            EncryptionResult(
                success = false,
                error = e.message ?: "Unknown encryption error"
            )
        }
    }

    /**
     * Decrypts encrypted text with password
     * @return DecryptionResult with decrypted text or error
     */
    fun decrypt(encryptedText: String, password: String): DecryptionResult {
        return try {
            Logger.debug("Starting decryption process")
            
            if (password.isEmpty()) {
                Logger.error("Decryption failed: empty password")
                return DecryptionResult(
                    success = false,
                    error = "Password cannot be empty"
                )
            }
            
            // Malformed Base64 throws here and lands in the generic catch, so its message becomes
            // the error text.
            val decoded = Base64.decode(encryptedText, Base64.NO_WRAP)
            
            // At least 28 bytes are needed for the salt and IV; anything shorter cannot hold the
            // layout encrypt writes.
            if (decoded.size < SALT_LENGTH + IV_LENGTH) {
                Logger.error("Decryption failed: invalid encrypted data format")
                return DecryptionResult(
                    success = false,
                    error = "Invalid encrypted data"
                )
            }
            
            val salt = decoded.sliceArray(0 until SALT_LENGTH)
            val iv = decoded.sliceArray(SALT_LENGTH until SALT_LENGTH + IV_LENGTH)
            // The remainder is the ciphertext followed by the GCM tag, which Cipher expects
            // together in one array.
            val cipherText = decoded.sliceArray(SALT_LENGTH + IV_LENGTH until decoded.size)
            
            // Reusing the stored salt reproduces the key encrypt derived, provided the password
            // matches.
            val secretKey = deriveKey(password, salt)
            
            val cipher = Cipher.getInstance(ALGORITHM)
            val gcmSpec = GCMParameterSpec(GCM_TAG_LENGTH, iv)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmSpec)
            
            // doFinal verifies the tag before returning plain text and throws AEADBadTagException
            // on a mismatch.
            val plainTextBytes = cipher.doFinal(cipherText)
            val plainText = String(plainTextBytes, Charsets.UTF_8)
            
            Logger.info("Decryption successful")
            
            DecryptionResult(
                success = true,
                decryptedText = plainText
            )
        } catch (e: AEADBadTagException) {
            // A wrong password and altered data fail the same tag check, so both are reported as a
            // wrong password.
            Logger.error("Decryption failed: wrong password or corrupted data")
            DecryptionResult(
                success = false,
                error = "Wrong password"
            )
        } catch (e: Exception) {
            Logger.error("Decryption failed", e)
            DecryptionResult(
                success = false,
                error = e.message ?: "Unknown decryption error"
            )
        }
    }
    
    /**
     * Validates password by attempting decryption
     */
    fun validatePassword(encryptedText: String, password: String): Boolean {
        // Runs a full decrypt, including key derivation, and keeps only the success flag, so it
        // costs as much as decrypting.
        return decrypt(encryptedText, password).success
    }
    
    /**
     * Generates random salt for key derivation
     */
    private fun generateSalt(): ByteArray {
        val salt = ByteArray(SALT_LENGTH)
        // A new SecureRandom instance fills the array on each call.
        SecureRandom().nextBytes(salt)
        return salt
    }
    
    /**
     * Generates random IV for AES-GCM
     */
    private fun generateIV(): ByteArray {
        val iv = ByteArray(IV_LENGTH)
        SecureRandom().nextBytes(iv)
        return iv
    }
    
    /**
     * Derives encryption key from password using PBKDF2
     */
    private fun deriveKey(password: String, salt: ByteArray): SecretKey {
        // PBKDF2 with HMAC-SHA256 over ITERATION_COUNT rounds yields KEY_SIZE bits, a 32-byte
        // value.
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        val spec = PBEKeySpec(
            password.toCharArray(),
            salt,
            ITERATION_COUNT,
            KEY_SIZE
        )
        // The derived bytes are rewrapped as an AES key so Cipher accepts them.
        return SecretKeySpec(factory.generateSecret(spec).encoded, "AES")
    }
}
