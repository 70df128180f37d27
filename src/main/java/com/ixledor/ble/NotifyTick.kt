package com.ixledor.ble

/** Live state plus the day-state snapshot that goes with it. */
private data class NotifyTick(
    val state: LiveState,
    val dayState: NotifyDayState,
)
