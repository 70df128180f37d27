package com.ixledor.oura

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Per-install key authentication over the secure session (outer op 0x2f, body = sub-op + data).
 * The phone asks for a nonce, the ring answers with 16 random bytes, and the phone proves it
 * holds the ring's 16-byte key by answering with the nonce encrypted under it (AES-128, one
 * block). The ring answers with an [OuraAuthStatus] byte.
 */
object OuraAuth {
    const val KEY_LEN = 16
    const val NONCE_LEN = 16

    // Secure-session sub-ops, phone to ring and ring to phone.
    const val GET_NONCE = 0x01
    const val NONCE = 0x02
    const val AUTHENTICATE = 0x03
    const val AUTH_STATUS = 0x04
    const val INSTALL_KEY = 0x05

    fun getNonceCommand(): IntArray = secure(GET_NONCE)

    /** The proof for [nonce] under [key]. */
    @Throws(OuraAuthException::class)
    fun authenticateCommand(nonce: IntArray, key: IntArray): IntArray {
        checkKey(key)
        if (nonce.size != NONCE_LEN) throw OuraAuthException("nonce must be $NONCE_LEN bytes, got ${nonce.size}")
        return secure(AUTHENTICATE, proof(nonce, key))
    }

    /** Installs [key] as the ring's key: used when a ring is adopted. */
    @Throws(OuraAuthException::class)
    fun installKeyCommand(key: IntArray): IntArray {
        checkKey(key)
        return secure(INSTALL_KEY, key)
    }

    /** [nonce] encrypted under [key], the answer the ring expects. */
    fun proof(nonce: IntArray, key: IntArray): IntArray {
        val cipher = Cipher.getInstance("AES/ECB/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(ByteArray(KEY_LEN) { key[it].toByte() }, "AES"))
        return cipher.doFinal(ByteArray(NONCE_LEN) { nonce[it].toByte() }).map { it.toInt() and 0xff }.toIntArray()
    }

    private fun checkKey(key: IntArray) {
        if (key.size != KEY_LEN) throw OuraAuthException("key must be $KEY_LEN bytes, got ${key.size}")
        if (key.any { it !in 0..0xff }) throw OuraAuthException("key bytes must be 0..255")
    }

    private fun secure(subop: Int, data: IntArray = IntArray(0)): IntArray =
        intArrayOf(OuraFraming.secureSessionOp, data.size + 1, subop) + data
}
