package com.ixledor.ble

/** Reason a standard heart-rate flush was triggered; [raw] is its string form. */
enum class StandardHrFlushReason(val raw: String) {
    /**
     * Each raw value is its constant's name in lowercase.
     */
    CADENCE("cadence"),
    DISCONNECT("disconnect"),
    BACKGROUND("background"),
    TERMINATION("termination"),
    EXPLICIT("explicit"),
}
