package com.ixledor.protocol

// The channel an R-R interval was taken from, identified by a stable numeric code.
enum class RrSourceChannel(val code: Int) {
    /**
     * fromCode matches on these codes, so each must stay unique; with a duplicate, the first entry
     * wins.
     */
    GREEN_QUALITY(1),

    SPO2_IBI(2),

    IBI_AMPLITUDE(3),

    IBI_BARE(4),

    WHOOP5_HISTORICAL(5),

    WHOOP5_REALTIME(6),

    WHOOP5_STANDARD(7),

    WHOOP4_HISTORICAL(8),

    WHOOP4_REALTIME(9),

    WHOOP4_STANDARD(10);

    /** True for the Whoop 5 codes (5..7). */
    val isWhoop5Transport: Boolean get() = code in 5..7

    /** True for the codes 1..4. */
    val isOura: Boolean get() = code in 1..4

    companion object {
        /**
         * Returns null for a null or unknown code.
         */
        fun fromCode(code: Int?): RrSourceChannel? = entries.find { it.code == code }
    }
}
