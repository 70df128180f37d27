package com.ixledor.ui

import com.ixledor.data.SleepSession

/** Orders sleep sessions by effective start time. */
private class EffectiveStartComparator : Comparator<SleepSession> {
    /**
     * Equal effective starts return 0, so a stable sort keeps their input order.
     */
    override fun compare(a: SleepSession, b: SleepSession): Int =
        compareValues(a.effectiveStartTs, b.effectiveStartTs)
}
