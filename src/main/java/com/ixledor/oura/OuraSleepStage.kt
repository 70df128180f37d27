package com.ixledor.oura

/**
 * Oura sleep stage as encoded by the ring's raw value:
 *   0 = DEEP
 *   1 = LIGHT
 *   2 = REM
 *   3 = AWAKE
 *
 * [Companion.fromRaw] returns null for anything outside [0..3] rather than
 * defaulting to AWAKE.
 */
enum class OuraSleepStage(val raw: Int) {
    DEEP(0),
    LIGHT(1),
    REM(2),
    AWAKE(3);

    companion object {
        /**
         * Keyed by raw code, so an unknown code such as 4 maps to null.
         */
        private val byRaw = entries.associateBy { it.raw }
        fun fromRaw(raw: Int): OuraSleepStage? = byRaw[raw]
    }
}
