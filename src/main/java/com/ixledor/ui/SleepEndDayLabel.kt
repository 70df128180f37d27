package com.ixledor.ui

import com.ixledor.data.SleepSession

// Maps a sleep session to the local calendar day it ends on.

private object SleepEndDayLabel : (SleepSession) -> String {
    /**
     * Keyed by end time, so a session crossing midnight is labeled with the later day.
     */
    override fun invoke(ss: SleepSession) = localEndDay(ss.endTs)
}
