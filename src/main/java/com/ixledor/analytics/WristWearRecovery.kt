package com.ixledor.analytics

import com.ixledor.data.HrSample

/** Finds when the strap went back on after a take-off that has no WRIST_ON event. */
object WristWearRecovery {

    /** Valid HR must run this long, with no gap over [MAX_GAP_S], to count as worn again. */
    const val SUSTAIN_S: Long = 120L
    const val MAX_GAP_S: Long = 10L

    /** Start of the first run of valid HR in (from, to] lasting [SUSTAIN_S]; null when none. */
    fun firstSustainedHR(hr: List<HrSample>, from: Long, to: Long): Long? {
        var runStart: Long? = null
        var prev = Long.MIN_VALUE
        for (h in hr.filter { it.ts > from && it.ts <= to && it.bpm in 30..220 }.sortedBy { it.ts }) {
            if (runStart == null || h.ts - prev > MAX_GAP_S) runStart = h.ts
            prev = h.ts
            if (h.ts - runStart >= SUSTAIN_S) return runStart
        }
        return null
    }
}
