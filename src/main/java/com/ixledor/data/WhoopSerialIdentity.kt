package com.ixledor.data

/**
 * WHOOP hardware-serial → device identity. A pure function so every branch is JVM
 * unit-testable. Adopting the radio's model serial mints a stable `whoop-<SERIAL>` id.
 */
object WhoopSerialIdentity {

    /** Shortest serial accepted for adoption. */
    const val MIN_SERIAL_LENGTH = 6

    /**
     * Input is uppercased before this check, so lowercase serials still pass.
     */
    private val ALLOWED = ('A'..'Z').toSet() + ('0'..'9').toSet() + '-'

    /** The catalog prefix of adopted ids. */
    const val ID_PREFIX = "whoop"

    /**
     * Adopts [serial] as a `whoop-<S>` id. Returns null for blank, too-short, or non-`[A-Z0-9-]`
     * input (a cheap guard against a malformed string becoming a device id). Any serial prefix
     * is accepted.
     */
    fun adoptedId(serial: String?): String? {
        val trimmed = serial?.trim().orEmpty()
        if (trimmed.isEmpty()) return null
        val upper = trimmed.uppercase()
        // Length counts after trimming, so "  ab12 " is 4 characters and is rejected.
        if (upper.length < MIN_SERIAL_LENGTH) return null
        if (!upper.all { it in ALLOWED }) return null
        return "$ID_PREFIX-$upper"
    }

    /** Whether the live id may migrate on a serial read: only ids with the `whoop-` prefix qualify. */
    fun mayAdopt(currentId: String): Boolean =
        currentId.startsWith("$ID_PREFIX-")

    /**
     * True if [id] is already the adopted id for [serial] — the "already on adopted id"
     * guard.
     */
    fun isAlreadyAdopted(id: String, serial: String?): Boolean {
        // A serial that cannot be adopted never matches, whatever the id is.
        val adopted = adoptedId(serial) ?: return false
        return id == adopted
    }

    /** Log-safe rendering of [serial]: first three chars + ellipsis — never the full identity. */
    fun logSafe(serial: String?): String {
        val trimmed = serial?.trim().orEmpty()
        if (trimmed.isEmpty()) return "?"
        // "ab12345" logs as "AB1…". A shorter serial shows all of its characters.
        return "${trimmed.uppercase().take(3)}…"
    }
}
