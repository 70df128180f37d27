package com.ixledor.protocol

/** Size bounds of a strap frame. */
object FrameLimits {

    /** The header, the packet-type byte and the four-byte body checksum: 9 bytes on WHOOP 4, 13 on WHOOP 5. */
    fun minimumFrameBytes(family: DeviceFamily): Int = Framing.headerBytes(family) + 1 + Framing.TRAILER_BYTES
}
