package com.ixledor.oura

/**
 * Groups [OuraHypnogramRecord]s into bursts by taking them in the order
 * they are fed and splitting whenever the ring-timestamp gap between
 * consecutive records exceeds [burstGapTicks].
 *
 * Records are not sorted; they are kept in the order they arrive.
 */
class OuraHypnogramAssembler(
    /** Maximum timestamp gap between two records before they land in
     *  different bursts. */
    val burstGapTicks: Long = 600L
) {
    private var current: ArrayList<OuraHypnogramRecord> = ArrayList()

    /**
     * Builds a record from [ringTimestamp] and [phases] and appends it to
     * the current burst if its timestamp continues the sequence; otherwise
     * closes the previous burst and opens a new one starting with it.
     * Empty [phases] are ignored.
     *
     * Returns the closed burst when a gap boundary was crossed, or
     * `null` otherwise.
     */
    fun feed(ringTimestamp: Long, phases: List<OuraSleepPhase>): OuraHypnogramBurst? {
        // Skipped input neither closes the burst nor moves the timestamp the next gap is measured
        // from.
        if (phases.isEmpty()) return null
        val record = OuraHypnogramRecord(ringTimestamp, phases)

        val last = current.lastOrNull()
        if (last != null) {
            // Absolute difference, so an earlier timestamp is measured like a later one. With last
            // at 1000 and the default 600, both 400 and 1600 stay in the burst, while 1601 splits.
            val gap = if (ringTimestamp >= last.ringTimestamp) {
                ringTimestamp - last.ringTimestamp
            } else {
                last.ringTimestamp - ringTimestamp
            }
            if (gap > burstGapTicks) {
                val closed = OuraHypnogramBurst(current)
                // A new list rather than clear(), so this class never touches the list handed to
                // the closed burst again.
                current = arrayListOf(record)
                return closed
            }
        }
        current.add(record)
        return null
    }

    /** Close any in-progress record chain. */
    fun flush(): OuraHypnogramBurst? {
        if (current.isEmpty()) return null
        val closed = OuraHypnogramBurst(current)
        current = ArrayList()
        return closed
    }

    fun reset() {
        current = ArrayList()
    }

    val pendingRecordCount: Int get() = current.size
}
