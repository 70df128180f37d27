package com.ixledor.protocol

/** Strap command numbers, the command byte of a command frame. */
enum class CommandNumber(val rawValue: Int) {
    REBOOT_STRAP(29),
    POWER_CYCLE_STRAP(32),
}
