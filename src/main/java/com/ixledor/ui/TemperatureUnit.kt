/*
 * Pairs each temperature display unit with its stored string.
 */
package com.ixledor.ui

/** Display unit for temperatures. */
enum class TemperatureUnit(val raw: String) {
    CELSIUS("celsius"),
    FAHRENHEIT("fahrenheit");

    companion object {
        /**
         * Exact, case-sensitive match; null or unrecognised input gives null.
         */
        fun fromRaw(raw: String?): TemperatureUnit? = entries.firstOrNull { it.raw == raw }
    }
}
