package com.ixledor.protocol

/**
 * The strap frame envelope. A WHOOP 4 frame is `AA`, a u16le length, a CRC-8 of those two length
 * bytes, then the body; a WHOOP 5 frame is `AA`, a zero byte, a u16le length, two zero bytes, a
 * CRC-16/MODBUS of header bytes 0..5 (u16le), then the body. The body starts with the packet type
 * byte and ends with a u32le CRC-32 of the body before it. The length counts the bytes after a
 * WHOOP 4 header's four bytes and after the first eight bytes of a WHOOP 5 frame, so a frame
 * has length + 4 (WHOOP 4) or length + 8 (WHOOP 5) bytes. See [Reassembler].
 */
object Framing {
    const val SOF = 0xAA
    const val TRAILER_BYTES = 4

    fun headerBytes(family: DeviceFamily): Int = if (family == DeviceFamily.WHOOP5) 8 else 4

    /** The frame size that [frame]'s header declares. */
    private fun declaredSize(frame: ByteArray, family: DeviceFamily): Int {
        val at = if (family == DeviceFamily.WHOOP5) 2 else 1
        return ((frame[at].toInt() and 0xFF) or ((frame[at + 1].toInt() and 0xFF) shl 8)) + headerBytes(family)
    }

    /** True when [frame] is one whole frame of [family] whose header and body checksums both match. */
    fun frameCrcOk(frame: ByteArray, family: DeviceFamily): Boolean {
        val header = headerBytes(family)
        if (frame.size < FrameLimits.minimumFrameBytes(family) || (frame[0].toInt() and 0xFF) != SOF) return false
        if (declaredSize(frame, family) != frame.size) return false
        val headerOk = if (family == DeviceFamily.WHOOP5) {
            Crc.crc16Modbus(frame, 0, 6) == ((frame[6].toInt() and 0xFF) or ((frame[7].toInt() and 0xFF) shl 8))
        } else {
            Crc.crc8(frame, 1, 3) == (frame[3].toInt() and 0xFF)
        }
        return headerOk && Crc.crc32(frame, header, frame.size - TRAILER_BYTES) == u32le(frame, frame.size - TRAILER_BYTES)
    }

    /** Wraps [body] (packet type byte first) in the [family] header and the CRC-32 trailer. */
    fun frame(family: DeviceFamily, body: ByteArray): ByteArray {
        val header = headerBytes(family)
        val out = ByteArray(header + body.size + TRAILER_BYTES)
        val length = out.size - header
        out[0] = SOF.toByte()
        if (family == DeviceFamily.WHOOP5) {
            out[2] = length.toByte()
            out[3] = (length shr 8).toByte()
            val crc = Crc.crc16Modbus(out, 0, 6)
            out[6] = crc.toByte()
            out[7] = (crc shr 8).toByte()
        } else {
            out[1] = length.toByte()
            out[2] = (length shr 8).toByte()
            out[3] = Crc.crc8(out, 1, 3).toByte()
        }
        body.copyInto(out, header)
        val crc = Crc.crc32(out, header, header + body.size)
        for (i in 0 until TRAILER_BYTES) out[header + body.size + i] = (crc shr (8 * i)).toByte()
        return out
    }

    /** A WHOOP 5 command: [PacketType.PUFFIN_COMMAND], the sequence byte, the command byte, then [payload]. */
    fun puffinCommandFrame(cmd: Int, seq: Int, payload: ByteArray): ByteArray =
        frame(DeviceFamily.WHOOP5, byteArrayOf(PacketType.PUFFIN_COMMAND.rawValue.toByte(), seq.toByte(), cmd.toByte()) + payload)

    private fun u32le(b: ByteArray, o: Int): Long =
        (b[o].toLong() and 0xFF) or ((b[o + 1].toLong() and 0xFF) shl 8) or
            ((b[o + 2].toLong() and 0xFF) shl 16) or ((b[o + 3].toLong() and 0xFF) shl 24)
}
