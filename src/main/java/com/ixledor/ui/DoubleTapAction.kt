package com.ixledor.ui

/** What the strap's double-tap gesture does on this device. */
enum class DoubleTapAction(val label: String) {
    NONE("Nothing"),
    BUZZ_TIME("Buzz the time"),
    PAUSE_WORKOUT("Pause or resume the workout"),
}
