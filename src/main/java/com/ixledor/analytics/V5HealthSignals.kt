package com.ixledor.analytics

import com.ixledor.data.DailyMetric
import java.time.LocalDate

/** The health signals the Today screen shows beside the scores, evaluated together. */
object V5HealthSignals {

    /** [cycle] is null while cycle tracking is off. */
    data class Snapshot(val cycle: CyclePhaseEngine.Result?)

    /**
     * Evaluates the signals for today. The daily rows, journal and circadian inputs feed no signal
     * the snapshot carries.
     */
    @Suppress("UNUSED_PARAMETER")
    fun evaluate(
        dailyMetrics: List<DailyMetric>,
        cycleTrackingEnabled: Boolean,
        periodStartsMs: List<String>,
        journalToday: String?,
        circadianScore: Double?,
        circadianPhaseHr: Int,
    ): Snapshot =
        Snapshot(cycle = if (cycleTrackingEnabled) CyclePhaseEngine.estimate(periodStartsMs, LocalDate.now()) else null)
}
