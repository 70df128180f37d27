package com.ixledor.oura

/**
 * Which sensor channel the ring tagged an IBI sample as, identified by
 * its numeric [code].
 */
enum class OuraIbiChannel(val code: Int) {
    GREEN_QUALITY(0x01),
    SPO2_IBI(0x02),
    IBI_AMPLITUDE(0x03),
    IBI_BARE(0x04);

    /**
     * A null or unknown code gives null, since every entry has a non-null code.
     */
    companion object {
        /** Returns the matching [OuraIbiChannel] for [code], or null when
         *  [code] is null or matches no channel. */
        fun fromCode(code: Int?): OuraIbiChannel? = entries.firstOrNull { it.code == code }
    }
}
