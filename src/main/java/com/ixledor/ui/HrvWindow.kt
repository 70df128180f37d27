package com.ixledor.ui

/** User-selected RMSSD window; unknown raw values fall back to [WHOLE_NIGHT]. */
enum class HrvWindow(val raw: String) {
    /**
     * Changing a raw string makes earlier values of it resolve to WHOLE_NIGHT.
     */
    WHOLE_NIGHT("whole"),
    DEEP_SLEEP("deep");

    companion object {
        fun fromRaw(raw: String?): HrvWindow =
            entries.firstOrNull { it.raw == raw } ?: WHOLE_NIGHT
    }
}
