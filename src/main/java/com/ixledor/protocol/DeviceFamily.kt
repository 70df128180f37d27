package com.ixledor.protocol

/** The strap generation; it selects the frame layout and checksums ([Reassembler], [Framing]). */
enum class DeviceFamily { WHOOP4, WHOOP5 }
