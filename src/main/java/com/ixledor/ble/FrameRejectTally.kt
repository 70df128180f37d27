package com.ixledor.ble

import com.ixledor.protocol.FrameRejectReason
import com.ixledor.protocol.ParsedFrame
import com.ixledor.protocol.wireName

/**
 * Session tally of why frames were rejected, counted per [FrameRejectReason], plus a separate
 * count of frames whose CRC was fine but which were still rejected.
 */
class FrameRejectTally {
    private val counts = HashMap<FrameRejectReason, Int>()

    /**
     * Rejected frames that still reported a valid CRC (see [ParsedFrame.payloadCrcOkButEnvelopeRejected]).
     * Counted on top of the frame's reject-reason bucket.
     */
    var payloadCrcOkButEnvelopeRejected: Int = 0
        private set

    /**
     * Note a parsed frame. No-op when [ParsedFrame.ok]; otherwise bump the bucket
     * matching [ParsedFrame.rejectReason] and, where applicable, the CRC-ok-but-rejected counter.
     *
     * Returns the [FrameRejectReason] for the frame (or [FrameRejectReason.NONE] on success).
     */
    fun note(parsed: ParsedFrame): FrameRejectReason {
        if (parsed.ok) return FrameRejectReason.NONE

        val reason = parsed.rejectReason
        counts[reason] = (counts[reason] ?: 0) + 1

        // This counter is separate from the reason buckets, so it never adds to totalRejected.
        if (parsed.payloadCrcOkButEnvelopeRejected) {
            payloadCrcOkButEnvelopeRejected++
        }
        return reason
    }

    /**
     * Absorb the reassembler's running total of dropped frames: `monotonicTotal` is the sum
     * across the session, so only the increase since the last call is counted, under
     * [FrameRejectReason.BELOW_MINIMUM_LENGTH].
     */
    fun absorbReassemblerDrops(monotonicTotal: Int) {
        // A total at or below the last absorbed value adds nothing, so a lower total after a
        // reassembler restart counts nothing until it passes the old high mark.
        if (monotonicTotal <= absorbedReassemblerDrops) return
        // Example: absorbed 3, new total 7, so 4 drops are added.
        val delta = monotonicTotal - absorbedReassemblerDrops
        counts[FrameRejectReason.BELOW_MINIMUM_LENGTH] =
            (counts[FrameRejectReason.BELOW_MINIMUM_LENGTH] ?: 0) + delta
        // Store the full total, not the delta, so repeated calls with the same total count once.
        absorbedReassemblerDrops = monotonicTotal
    }

    /**
     * Same incremental delta approach as [absorbReassemblerDrops], for the reassembler's running
     * total of header drops, counted under [FrameRejectReason.HEADER_CHECKSUM_MISMATCH].
     */
    fun absorbReassemblerHeaderDrops(monotonicTotal: Int) {
        if (monotonicTotal <= absorbedReassemblerHeaderDrops) return
        val delta = monotonicTotal - absorbedReassemblerHeaderDrops
        counts[FrameRejectReason.HEADER_CHECKSUM_MISMATCH] =
            (counts[FrameRejectReason.HEADER_CHECKSUM_MISMATCH] ?: 0) + delta
        absorbedReassemblerHeaderDrops = monotonicTotal
    }

    private var absorbedReassemblerDrops = 0
    private var absorbedReassemblerHeaderDrops = 0

    fun count(reason: FrameRejectReason): Int = counts[reason] ?: 0

    /**
     * Includes the absorbed reassembler drops and header drops.
     */
    val totalRejected: Int get() = counts.values.sum()

    /**
     * Compact, deterministic log line, sorted by [FrameRejectReason] enum order. Returns
     * null when nothing was rejected.
     */
    fun summaryLine(): String? {
        if (totalRejected == 0) return null
        val parts = FrameRejectReason.entries
            .filter { it != FrameRejectReason.NONE && count(it) > 0 }
            .joinToString(" ") { "${it.wireName}=${count(it)}" }
        return "frameReject total=$totalRejected $parts " +
            "payloadCRCOKButEnvelopeRejected=$payloadCrcOkButEnvelopeRejected"
    }

    /**
     * The absorbed baselines clear too, so the next absorb call counts its whole reported total as
     * new.
     */
    fun reset() {
        counts.clear()
        payloadCrcOkButEnvelopeRejected = 0
        absorbedReassemblerDrops = 0
        absorbedReassemblerHeaderDrops = 0
    }
}
