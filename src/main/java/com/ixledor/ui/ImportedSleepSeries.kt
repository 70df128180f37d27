package com.ixledor.ui

/** Imported per-day sleep metrics, each map keyed by a day key. */
data class ImportedSleepSeries(
    val performance: Map<String, Double> = emptyMap(),
    val consistency: Map<String, Double> = emptyMap(),
    val needMin: Map<String, Double> = emptyMap(),
    val debtMin: Map<String, Double> = emptyMap(),
)

/**
 * The per-day sleep performance, consistency, need and debt that the active device's sources
 * stored, as [com.ixledor.analytics.SleepMark]s under the Sleep sheets' keys.
 */
internal suspend fun importedSleepSeries(vm: AppViewModel): ImportedSleepSeries {
    suspend fun of(key: String) = vm.repo.metricSeriesUnion(vm.activeStrapId, key, "0000-01-01", "9999-12-31").associate { it.day to it.value }
    return ImportedSleepSeries(of("performance"), of("consistency"), of("need"), of("debt"))
}
