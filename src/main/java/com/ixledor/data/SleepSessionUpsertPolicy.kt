package com.ixledor.data

/** How a detected sleep session is merged into the one already stored under its key. */
object SleepSessionUpsertPolicy {
    /**
     * The row to store, or null to keep [existing]: a session the user edited is never
     * overwritten, and a candidate's missing values keep the stored ones.
     */
    fun merge(existing: SleepSession, candidate: SleepSession): SleepSession? {
        if (existing.userEdited) return null
        val merged = candidate.copy(
            efficiency = candidate.efficiency ?: existing.efficiency,
            restingHr = candidate.restingHr ?: existing.restingHr,
            avgHrv = candidate.avgHrv ?: existing.avgHrv,
            stagesJSON = candidate.stagesJSON ?: existing.stagesJSON,
            startTsAdjusted = candidate.startTsAdjusted ?: existing.startTsAdjusted,
            motionJSON = candidate.motionJSON ?: existing.motionJSON,
            sleepStateJSON = candidate.sleepStateJSON ?: existing.sleepStateJSON,
            stagingSparse = candidate.stagingSparse ?: existing.stagingSparse,
        )
        return merged.takeIf { it != existing }
    }
}
