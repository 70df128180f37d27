package com.ixledor.oura

/**
 * A Tier-B summary record. The payload is kept as raw integers rather than
 * decoded into fields.
 */
public data class OuraTierBSummary(
    val tag: Int,
    val ringTimestamp: Long,
    val rawPayload: IntArray,
    val kind: String,
) {
    /**
     * A data class compares IntArray by identity, so equals compares payload contents instead;
     * keep hashCode in step.
     */
    override fun equals(other: Any?): Boolean =
        this === other ||
            (
                other is OuraTierBSummary &&
                    tag == other.tag &&
                    ringTimestamp == other.ringTimestamp &&
                    rawPayload.contentEquals(other.rawPayload) &&
                    kind == other.kind
            )

    override fun hashCode(): Int {
        var result = tag
        result = 31 * result + ringTimestamp.hashCode()
        result = 31 * result + rawPayload.contentHashCode()
        result = 31 * result + kind.hashCode()
        return result
    }
}
