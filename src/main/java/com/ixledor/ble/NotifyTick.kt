package com.ixledor.ble

/** Live state plus the day-state snapshot that goes with it. */
internal data class NotifyTick(
    val state: LiveState,
    val dayState: NotifyDayState,
)
