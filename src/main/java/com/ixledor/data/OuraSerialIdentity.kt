package com.ixledor.data

import java.util.Locale

object OuraSerialIdentity {
    /** Prefix for Oura device ids. */
    const val ID_PREFIX = "oura"

    /** Shortened serial for logs: first three characters, upper-cased, then an ellipsis; "?" when blank. */
    fun logSafe(serial: String?): String {
        val raw = serial?.trim().orEmpty()
        if (raw.isEmpty()) return "?"
        // Locale.ROOT keeps upper-casing independent of the device locale, so "abcdef" gives
        // "ABC…" and "ab" gives "AB…".
        return raw.uppercase(Locale.ROOT).take(3) + "\u2026"
    }
}
