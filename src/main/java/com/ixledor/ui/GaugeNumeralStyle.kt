package com.ixledor.ui

/**
 * The gauge numeral display variants offered as a user choice.
 *
 *  - [BOLD]  — the default style.
 *  - [SOFT]  — the alternative style.
 *
 * Stored as a string so future variants slot in without a
 * migration; an unknown/missing value falls back to [BOLD].
 */
enum class GaugeNumeralStyle(val storageValue: String) {
    /**
     * Storage strings are persisted; changing one makes saved choices fall back to BOLD.
     */
    BOLD("bold"),
    SOFT("soft");

    companion object {
        /**
         * Null or unrecognised values never throw.
         */
        fun fromStorage(raw: String?): GaugeNumeralStyle =
            entries.firstOrNull { it.storageValue == raw } ?: BOLD
    }
}
