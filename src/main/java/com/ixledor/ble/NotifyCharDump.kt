package com.ixledor.ble

/**
 * Snapshot of one notify characteristic: its [uuid] and whether it has a
 * CCCD descriptor.
 */
data class NotifyCharDump(
    val uuid: String,
    val hasCccd: Boolean,
)
