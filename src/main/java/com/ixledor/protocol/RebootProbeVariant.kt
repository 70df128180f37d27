/*
 * Lists probe variants for restarting the strap, each pairing a command number with a payload and
 * adding a menu label and log tag.
 */
package com.ixledor.protocol

enum class RebootProbeVariant(
    val command: CommandNumber,
    val payload: ByteArray,
    val menuLabel: String,
    val logTag: String,
) {
    /**
     * Sends the reboot command with no payload; C and E send a single byte.
     */
    REBOOT_29_EMPTY(
        command = CommandNumber.REBOOT_STRAP,
        payload = byteArrayOf(),
        menuLabel = "A · REBOOT_STRAP(29) empty",
        logTag = "A/reboot29-empty",
    ),
    /**
     * Sends the power-cycle command with no payload; D adds a single 0x01 byte.
     */
    POWER_CYCLE_32_EMPTY(
        command = CommandNumber.POWER_CYCLE_STRAP,
        payload = byteArrayOf(),
        menuLabel = "B · POWER_CYCLE(32) empty",
        logTag = "B/powercycle32-empty",
    ),
    REBOOT_29_PAYLOAD1(
        command = CommandNumber.REBOOT_STRAP,
        payload = byteArrayOf(0x01),
        menuLabel = "C · REBOOT_STRAP(29) payload=01",
        logTag = "C/reboot29-payload01",
    ),
    POWER_CYCLE_32_PAYLOAD1(
        command = CommandNumber.POWER_CYCLE_STRAP,
        payload = byteArrayOf(0x01),
        menuLabel = "D · POWER_CYCLE(32) payload=01",
        logTag = "D/powercycle32-payload01",
    ),
    REBOOT_29_PAYLOAD0(
        command = CommandNumber.REBOOT_STRAP,
        payload = byteArrayOf(0x00),
        menuLabel = "E · REBOOT_STRAP(29) payload=00",
        logTag = "E/reboot29-payload00",
    ),
}
