package com.ixledor.protocol

/** Why a frame was rejected; [NONE] for an accepted one. */
enum class FrameRejectReason {
    NONE,
    BELOW_MINIMUM_LENGTH,
    HEADER_CHECKSUM_MISMATCH,
    PAYLOAD_CHECKSUM_MISMATCH,
    UNKNOWN_PACKET_TYPE,
}

/** The reason as it is written in log lines: BELOW_MINIMUM_LENGTH gives "belowMinimumLength". */
val FrameRejectReason.wireName: String
    get() = name.lowercase().split('_').mapIndexed { i, w -> if (i == 0) w else w.replaceFirstChar { it.uppercaseChar() } }.joinToString("")
