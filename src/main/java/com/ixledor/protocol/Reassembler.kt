package com.ixledor.protocol

/**
 * Splits a notification stream into whole frames.
 *
 * BLE notifications arrive in MTU-sized fragments that do not respect frame
 * boundaries: a fragment can hold the tail of one frame and the head of the
 * next one.
 *
 * Whoop 5 frames carry a `u16le` payload length at offset 2 and a
 * `crc16/modbus` over `header[0..6]` stored at offset 6; Whoop 4 frames carry
 * the length at offset 1 and a CRC8 over bytes 1..2 stored at offset 3.
 * [family] selects the rule.
 */
class Reassembler(private val family: DeviceFamily = DeviceFamily.WHOOP4) {

    private var data = ByteArray(0) // backing storage; logical data is data[head, tail)
    private var head = 0
    private var tail = 0

    /** Diagnostic: candidate frames dropped because their declared length is below the minimum. */
    var belowMinimumLengthDrops: Int = 0
        private set

    /** Diagnostic: frames dropped for a mismatched header checksum (CRC8-Whoop4 / CRC16-Whoop5). */
    var headerChecksumDrops: Int = 0
        private set

    /** Drop any partial frame, e.g. after a reconnect. */
    fun reset() { head = 0; tail = 0 }

    /** Append [fragment] and return every frame it completes, in arrival order. */
    fun feed(fragment: ByteArray): List<ByteArray> {
        append(fragment)
        val out = mutableListOf<ByteArray>()
        while (true) {
            val sof = indexOfSof()
            // With no SOF byte anywhere, nothing buffered can start a frame, so all of it is
            // discarded.
            if (sof < 0) { head = 0; tail = 0; break }
            // Bytes before the SOF cannot belong to a frame and are skipped.
            if (sof > head) head = sof
            val avail = tail - head

            // Whoop 5 length is at offsets 2-3 plus 8 header bytes, e.g. 0x10 0x00 gives 16 + 8 =
            // 24 bytes.
            val headerBytes = if (family == DeviceFamily.WHOOP5) {
                if (avail < 4) break
                val payloadLen = (data[head + 2].toInt() and 0xFF) or
                    ((data[head + 3].toInt() and 0xFF) shl 8)
                payloadLen + 8
            } else {
                // Whoop 4 length is at offsets 1-2 plus 4 bytes, e.g. 0x0C 0x00 gives 12 + 4 = 16
                // bytes.
                if (avail < 4) break
                val payloadLen = (data[head + 1].toInt() and 0xFF) or
                    ((data[head + 2].toInt() and 0xFF) shl 8)
                payloadLen + 4
            }
            val headerSize = if (family == DeviceFamily.WHOOP5) 8 else 4
            // A sub-minimum declared length cannot be a real frame, so it is dropped
            // instead of buffered (a false SOF would otherwise sit here indefinitely).
            if (headerBytes < FrameLimits.minimumFrameBytes(family)) {
                belowMinimumLengthDrops += 1
                head += 1
                continue
            }
            // An oversized length is treated as a false SOF: step one byte past it and rescan.
            if (headerBytes > MAX_FRAME_BYTES) { head += 1; continue }
            // The checksum cannot be checked until the whole header has arrived.
            if (avail < headerSize) break
            val headerValid = if (family == DeviceFamily.WHOOP5) {
                val got = (data[head + 6].toInt() and 0xFF) or
                    ((data[head + 7].toInt() and 0xFF) shl 8)
                Crc.crc16Modbus(data, head, head + 6) == got
            } else {
                Crc.crc8(data, head + 1, head + 3) == (data[head + 3].toInt() and 0xFF)
            }
            if (!headerValid) { headerChecksumDrops += 1; head += 1; continue } // length byte not real; skip the SOF
            // The header checks out but the body is incomplete, so it stays buffered for the next
            // fragment.
            if (avail < headerBytes) break
            out.add(data.copyOfRange(head, head + headerBytes))
            head += headerBytes
        }
        // Moves unconsumed bytes to index 0 so the next append reuses the space.
        compact()
        return out
    }

    private fun indexOfSof(): Int {
        for (i in head until tail) {
            if (data[i] == 0xAA.toByte()) return i
        }
        return -1
    }

    private fun append(fragment: ByteArray) {
        if (fragment.isEmpty()) return
        if (tail + fragment.size > data.size) {
            val needed = tail + fragment.size
            var newCap = if (data.isEmpty()) 256 else data.size
            // Capacity doubles from 256 until the data fits, e.g. needing 600 gives 1024.
            while (newCap < needed) newCap = newCap shl 1
            data = data.copyOf(newCap)
        }
        fragment.copyInto(data, tail)
        tail += fragment.size
    }

    private fun compact() {
        if (head == 0) return
        val remaining = tail - head
        if (remaining > 0) System.arraycopy(data, head, data, 0, remaining)
        head = 0
        tail = remaining
    }

    companion object { @Deprecated("Diagnostic frame ceiling, not a general caller limit") const val MAX_FRAME_BYTES = 8_192 }
}
