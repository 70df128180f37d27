package com.ixledor.ui

import com.ixledor.data.SleepSession

/**
 * Update-times callback that ignores the session and both times.
 */
internal object NightNavHeaderNoopUpdateTimes : (SleepSession, Long, Long) -> Unit {
    override fun invoke(
        session: SleepSession,
        start: Long,
        end: Long,
    ) {}
}
