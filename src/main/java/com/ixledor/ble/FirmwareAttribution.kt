/*
 * Chooses a device's firmware string from the live, per-device stored or legacy global value, and
 * builds that device's preference key.
 */
package com.ixledor.ble

import java.util.Locale

fun resolveFirmware(live: String?, perDevice: String?, legacyGlobal: String?, pairedCount: Int): String? {
    if (!live.isNullOrBlank()) {
        return live
    }
    val stored = perDevice?.takeIf { it.isNotBlank() }
    if (stored != null) {
        return stored
    }
    // The legacy global value counts only when exactly one device is paired.
    return if (!legacyGlobal.isNullOrBlank() && pairedCount == 1) {
        legacyGlobal
    } else {
        null
    }
}

fun firmwarePrefKey(peripheralId: String?): String? {
    if (peripheralId == null) {
        return null
    }
    // Trimming and lowercasing make " AB " and "ab" share one key.
    val trimmed =
        peripheralId.trim()
            .lowercase(Locale.ROOT)
    return if (trimmed.isEmpty()) null else "noop.lastFirmware.$trimmed"
}
