package com.ixledor.protocol

/**
 * One frame after parsing: its packet type name, whether it was accepted, the decoded fields by
 * name, whether its body checksum matched (null when it was never checked) and, when rejected, why.
 */
data class ParsedFrame(
    val typeName: String,
    val ok: Boolean,
    val parsed: Map<String, Any?> = emptyMap(),
    val crcOk: Boolean? = null,
    val rejectReason: FrameRejectReason = FrameRejectReason.NONE,
)
