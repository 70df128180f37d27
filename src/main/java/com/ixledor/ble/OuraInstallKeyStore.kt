package com.ixledor.ble

import android.content.Context
import com.ixledor.data.SecurePrefs
import java.security.SecureRandom

/** The per-install key of each adopted Oura ring (16 bytes, kept as hex), by device id. */
object OuraInstallKeyStore {
    private fun prefs(ctx: Context) = SecurePrefs.of(ctx, "noop_oura_install_key")

    /** A fresh random key for a ring being adopted. */
    fun generate(): IntArray = ByteArray(16).also { SecureRandom().nextBytes(it) }.map { it.toInt() and 0xff }.toIntArray()

    fun load(ctx: Context, deviceId: String): IntArray? {
        val hex = prefs(ctx).getString(deviceId, null) ?: return null
        return IntArray(hex.length / 2) { hex.substring(2 * it, 2 * it + 2).toInt(16) }
    }

    fun save(ctx: Context, deviceId: String, key: IntArray) {
        prefs(ctx).edit().putString(deviceId, key.joinToString("") { "%02x".format(it) }).apply()
    }
}
