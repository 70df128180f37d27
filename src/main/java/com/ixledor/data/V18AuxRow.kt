package com.ixledor.data

/**
 * One V18 aux-slot row for one sample.
 *
 * Each nullable field holds the raw value of one [V18AuxSlot]; a null field
 * means the slot was not present for this sample.
 */
data class V18AuxRow(
    val ts: Long,
    val recordIndex: Long? = null,
    val rrCount: Long? = null,
    val cardiacFlags: Long? = null,
    val hrQualityFlags: Long? = null,
    val heartRateAlt: Long? = null,
    val rrPacked: Long? = null,
    val cardiacStatus: Long? = null,
    val stepCadence: Long? = null,
    val statusWord: Long? = null,
    val statusWord1: Long? = null,
    val statusWord2: Long? = null,
    val auxByte82: Long? = null,
    val opticalBaselineA: Long? = null,
    val opticalBaselineB: Long? = null,
    val opticalAmpA: Long? = null,
    val opticalAmpB: Long? = null,
    val unknownF32Bits: Long? = null,
) {
    /**
     * The slot values in [V18AuxSlot.index] order.
     */
    val slotValues: List<Long?>
        get() = listOf(
            recordIndex,
            rrCount,
            cardiacFlags,
            hrQualityFlags,
            heartRateAlt,
            rrPacked,
            cardiacStatus,
            stepCadence,
            statusWord,
            statusWord1,
            statusWord2,
            auxByte82,
            opticalBaselineA,
            opticalBaselineB,
            opticalAmpA,
            opticalAmpB,
            unknownF32Bits,
        )

    /**
     * The `unknown_f32_113` slot bit-cast to a Float and widened to Double.
     */
    val unknownF32At113: Double?
        get() = unknownF32Bits?.let { java.lang.Float.intBitsToFloat(it.toInt()).toDouble() }

    /**
     * True when every slot is null.
     */
    fun isEmpty(): Boolean = slotValues.all { it == null }

    /**
     * Reads each slot from the position [slotValues] puts it in, so fromSlotValues(ts,
     * row.slotValues) rebuilds an equal row. Both lists must keep [V18AuxSlot.index] order.
     */
    companion object {
        /**
         * Build a row from a list of slot values indexed by [V18AuxSlot.index].
         *
         * Slots missing from the supplied list are treated as null.
         */
        fun fromSlotValues(ts: Long, values: List<Long?>): V18AuxRow = V18AuxRow(
            ts = ts,
            recordIndex = values.slotValueAt(V18AuxSlot.RECORD_INDEX),
            rrCount = values.slotValueAt(V18AuxSlot.RR_COUNT),
            cardiacFlags = values.slotValueAt(V18AuxSlot.CARDIAC_FLAGS),
            hrQualityFlags = values.slotValueAt(V18AuxSlot.HR_QUALITY_FLAGS),
            heartRateAlt = values.slotValueAt(V18AuxSlot.HEART_RATE_ALT),
            rrPacked = values.slotValueAt(V18AuxSlot.RR_PACKED),
            cardiacStatus = values.slotValueAt(V18AuxSlot.CARDIAC_STATUS),
            stepCadence = values.slotValueAt(V18AuxSlot.STEP_CADENCE),
            statusWord = values.slotValueAt(V18AuxSlot.STATUS_WORD),
            statusWord1 = values.slotValueAt(V18AuxSlot.STATUS_WORD_1),
            statusWord2 = values.slotValueAt(V18AuxSlot.STATUS_WORD_2),
            auxByte82 = values.slotValueAt(V18AuxSlot.AUX_BYTE_82),
            opticalBaselineA = values.slotValueAt(V18AuxSlot.OPTICAL_BASELINE_A),
            opticalBaselineB = values.slotValueAt(V18AuxSlot.OPTICAL_BASELINE_B),
            opticalAmpA = values.slotValueAt(V18AuxSlot.OPTICAL_AMP_A),
            opticalAmpB = values.slotValueAt(V18AuxSlot.OPTICAL_AMP_B),
            unknownF32Bits = values.slotValueAt(V18AuxSlot.UNKNOWN_F32_113),
        )

        /**
         * getOrNull gives null for an index past the end of the list rather than throwing. A
         * shorter list therefore leaves the trailing slots null, and entries beyond slot 16 are
         * ignored.
         */
        private fun List<Long?>.slotValueAt(slot: V18AuxSlot): Long? = getOrNull(slot.index)
    }
}
