package com.ixledor.ble

/**
 * Resolves a device's last-sync timestamp.
 *
 * A positive per-device value is used as-is. Otherwise the legacy global value
 * is used, but only when exactly one device is paired, since a single shared
 * value can't be attributed to one of several devices.
 */
fun resolveLastSync(perDevice: Long, legacyGlobal: Long, pairedCount: Int): Long? =
    when {
        // Zero or negative means no per-device value was stored, and is never returned.
        perDevice > 0L -> perDevice
        // With legacyGlobal 500, one paired device gives 500; two give null.
        legacyGlobal > 0L && pairedCount == 1 -> legacyGlobal
        else -> null
    }

/**
 * The SharedPreferences key that holds a single paired device's last-sync
 * timestamp, or null for a missing or blank id.
 */
fun lastSyncPrefKey(peripheralId: String?): String? {
    if (peripheralId == null) return null
    // Trimming and lowercasing (Locale.ROOT) map " AB:CD " to noop.lastSyncAt.ab:cd.
    val id = peripheralId.trim()
    if (id.isEmpty()) return null
    // lowercase so a discovered uuid's case can't fork two rows for one device
    return "noop.lastSyncAt." + id.lowercase()
}

/**
 * The prefs key for a paired device's write-health entry of the given [kind],
 * or null for a missing or blank id. The per-device qualifier keeps each paired
 * device's state independent.
 */
fun writeHealthPrefKey(peripheralId: String?, kind: String): String? {
    if (peripheralId == null) return null
    val id = peripheralId.trim()
    if (id.isEmpty()) return null
    // Only the id is lowercased; kind goes into the key as passed.
    return "sync." + kind + "." + id.lowercase()
}

/**
 * Resolves a device's strap-clock anchor (the strap's newest stored record
 * timestamp).
 *
 * Same contract as [resolveLastSync]: a positive per-device value is used as-is;
 * otherwise the legacy global anchor is used only when exactly one device is
 * paired. Null means no anchor is known.
 */
fun resolveStrapClockTs(perDevice: Long, legacyGlobal: Long, pairedCount: Int): Long? =
    when {
        perDevice > 0L -> perDevice
        legacyGlobal > 0L && pairedCount == 1 -> legacyGlobal
        else -> null
    }

/**
 * The SharedPreferences key that holds a single paired device's strap-clock
 * anchor, or null for a missing or blank id. A different namespace from
 * [lastSyncPrefKey], so the two values never overwrite each other.
 */
fun strapClockPrefKey(peripheralId: String?): String? {
    if (peripheralId == null) return null
    val id = peripheralId.trim()
    if (id.isEmpty()) return null
    // Same id normalization as lastSyncPrefKey, so both keys for one device share one id form.
    return "strap.newestRecordTs." + id.lowercase()
}
