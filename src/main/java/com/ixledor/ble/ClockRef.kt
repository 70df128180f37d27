package com.ixledor.ble

/**
 * A (device, wall) reference used to convert a record's reported device timestamp into a
 * UTC epoch second (`wall ≈ device + (wall_ref − device_ref)`).
 *
 * [identityNow] seeds the "nothing learned yet" degenerate (offset 0 → device == wall).
 */
data class ClockRef(val device: Int, val wall: Int) {
    companion object {
        /** Degenerate reference with offset 0: both clocks set to the current epoch second. */
        fun identityNow(): ClockRef {
            // Integer division drops the milliseconds. Int holds epoch seconds only up to
            // Int.MAX_VALUE.
            val now = (System.currentTimeMillis() / 1000).toInt()   // UTC epoch seconds
            // Equal fields give offset 0, so a device time converts to itself.
            return ClockRef(device = now, wall = now)
        }
    }
}
