/*
 * Returns a serial on its second consecutive offer, then null for repeats until another serial is
 * confirmed.
 */
package com.ixledor.protocol

class RepeatedSerialGate {
    private var candidate: String? = null
    private var confirmed: String? = null

    fun offer(serial: String): String? {
        if (confirmed == serial) return null
        if (candidate != serial) {
            candidate = serial
            return null
        }
        confirmed = serial
        return serial
    }
}
