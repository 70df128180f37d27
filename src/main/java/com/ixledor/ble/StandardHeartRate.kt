package com.ixledor.ble

import com.ixledor.protocol.StandardHrContact

/**
 * Decodes hr + rr samples + a StandardHrContact state from a single
 * Heart Rate Measurement characteristic value.
 */
object StandardHeartRate {

    data class Reading(
        val hr: Int,
        val rr: List<Int>,
        val rrRawTicks: List<Int>, // Bluetooth 1/1024 s RR ticks (same order as rr)
        val contact: StandardHrContact,
    )

    fun parse(data: ByteArray): Reading? {
        if (data.isEmpty()) return null
        /**
         * Bit 0 selects a 16-bit heart rate, bit 3 marks an energy-expended field, and bit 4 marks
         * RR intervals.
         */
        val flags = data[0].toInt() and 0xff
        val contact = StandardHrContact.fromMeasurementFlags(flags)
        var idx = 1
        val hr: Int
        if (flags and 0x01 != 0) {
            if (idx + 1 >= data.size) return null
            hr = (data[idx].toInt() and 0xff) or ((data[idx + 1].toInt() and 0xff) shl 8)
            idx += 2
        } else {
            if (idx >= data.size) return null
            hr = data[idx].toInt() and 0xff
            idx += 1
        }
        /**
         * The skip is not bounds-checked. If it runs past the end, the RR loop simply finds no
         * pairs.
         */
        if (flags and 0x08 != 0) idx += 2   // energy expended
        val rrMs = mutableListOf<Int>()
        val rrRaw = mutableListOf<Int>()
        if ((flags shr 4) and 0x01 != 0) {
            // A trailing odd byte is ignored.
            while (idx + 1 < data.size) {
                val ticks = (data[idx].toInt() and 0xff) or ((data[idx + 1].toInt() and 0xff) shl 8)
                rrRaw += ticks
                // Bluetooth 1/1024 s → ms, rounded half up.
                rrMs += Math.round(ticks.toDouble() / 1024.0 * 1000.0).toInt()
                idx += 2
            }
        }
        return Reading(hr = hr, rr = rrMs, rrRawTicks = rrRaw, contact = contact)
    }
}
