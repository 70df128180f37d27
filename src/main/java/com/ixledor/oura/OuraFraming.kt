package com.ixledor.oura

/**
 * DataFrame framing: a 2-byte outer frame carries zero or more data records.
 * Outer-opcode constants: 0x11/0x13/0x0d respond to commands; 0x2f carries the secure session.
 */
object OuraFraming {
    const val secureSessionOp = 0x2f        // Secure-Session carrier
    const val batteryResponseOp = 0x0d      // BatteryResponse
    const val syncTimeResponseOp = 0x13     // SyncTimeResponse
    const val getEventsResponseOp = 0x11    // GetEventsResponse
    const val minRecordLen = 4              // smallest parseable record body (32-bit timestamp)

    /** Parse a GetEvents response body: events received and little-endian 32-bit bytes left at offset 2. */
    fun parseGetEventsResponse(body: IntArray): GetEventsSummary? {
        // Needs six bytes: the count at 0, byte 1 is not read, then four bytes-left bytes at 2..5.
        if (body.size < 6) return null
        val eventsReceived = body[0] and 0xff
        // Little-endian into a Long so a set top bit stays positive; bytes 2..5 = 10 02 00 00 give
        // 0x0210 = 528.
        val bytesLeft = (0 until 4).fold(0L) { acc, k -> acc or ((body[2 + k] and 0xff).toLong() shl (8 * k)) }
        return GetEventsSummary(eventsReceived, bytesLeft, bytesLeft > 0L)
    }

    /** Parse a SyncTime response body: little-endian 32-bit timestamp followed by one status byte. */
    fun parseSyncTimeResponse(body: IntArray): SyncTimeResponse? {
        if (body.size < 5) return null
        val ts = (0 until 4).fold(0L) { acc, k -> acc or ((body[k] and 0xff).toLong() shl (8 * k)) }
        return SyncTimeResponse(ts, body[4] and 0xff)
    }

    /** Split the buffer into length-prefixed outer TLVs ([op, len, body]). */
    fun parseOuterFrames(bytes: IntArray): List<OuraOuterFrame> {
        val out = ArrayList<OuraOuterFrame>()
        var i = 0
        while (i + 2 <= bytes.size) {
            val len = bytes[i + 1]
            // A truncated last frame ends parsing; frames before it are still returned.
            if (i + 2 + len > bytes.size) break
            out += OuraOuterFrame(bytes[i], bytes.copyOfRange(i + 2, i + 2 + len))
            i += 2 + len
        }
        return out
    }

    fun parseOuterFrame(bytes: IntArray): OuraOuterFrame? {
        if (bytes.size < 2) return null
        val len = bytes[1]
        if (bytes.size < 2 + len) return null
        return OuraOuterFrame(bytes[0], bytes.copyOfRange(2, 2 + len))
    }

    /** Unwrap a secure-session frame into its inner op + payload. */
    fun parseSecureFrame(frame: OuraOuterFrame): OuraSecureFrame? {
        // An empty body has no inner op byte to read.
        if (frame.op != secureSessionOp || frame.body.isEmpty()) return null
        val inner = frame.body[0]
        return OuraSecureFrame(inner, frame.body.copyOfRange(1, frame.body.size))
    }

    /** Parse one bare (already unwrapped) record: type, 32-bit ring timestamp, trailing payload. */
    fun parseRecord(bytes: IntArray): OuraRecord? {
        if (bytes.size < 2 + minRecordLen) return null
        val type = bytes[0]
        val len = bytes[1]
        if (len < minRecordLen) return null
        val rt = (0 until 4).fold(0L) { acc, k -> acc or ((bytes[2 + k] and 0xff).toLong() shl (8 * k)) }
        // Payload is bytes 6 up to 2+len, clipped to the buffer; len=7 gives three payload bytes,
        // and a shorter buffer gives fewer rather than null.
        val payload = if (2 + len > 6) bytes.copyOfRange(6, minOf(2 + len, bytes.size)) else IntArray(0)
        return OuraRecord(type, rt, payload)
    }

    /**
     * Tile a buffer of consecutive, byte-aligned records (each being `[type, len, body...]` entirely
     * within the buffer, `len >= 4`). Returns the records in order, or null if the buffer is empty or
     * any chunk doesn't parse as a record.
     */
    fun tiledRecords(bytes: IntArray): List<OuraRecord>? {
        val out = ArrayList<OuraRecord>()
        var i = 0
        while (i < bytes.size) {
            if (i + 2 > bytes.size) return null
            val len = bytes[i + 1]
            val end = i + 2 + len
            // Unlike parseRecord, a record running past the buffer rejects the whole buffer.
            if (len < minRecordLen || end > bytes.size) return null
            out += parseRecord(bytes.copyOfRange(i, end)) ?: return null
            i = end
        }
        // An empty buffer yields null, not an empty list.
        return if (out.isNotEmpty()) out else null
    }
}
