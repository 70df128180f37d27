package com.ixledor.data

/** The logged period start days (ISO dates), kept in the metric series of [repository]. */
class CycleTrackingStore(private val repository: WhoopRepository) {
    /** Every logged start, oldest first. */
    suspend fun starts(): List<String> =
        repository.metricSeries(SOURCE, KEY, "0000-01-01", "9999-12-31").map { it.day }

    suspend fun log(day: String) = repository.upsertMetricSeries(listOf(MetricSeriesRow(SOURCE, day, KEY, 1.0)))

    suspend fun delete(day: String) = repository.dao.deleteMetricSeriesPoint(SOURCE, day, KEY)

    suspend fun deleteAll() = repository.dao.deleteMetricSeries(SOURCE, KEY)

    private companion object {
        const val SOURCE = "cycle-tracking"
        const val KEY = "period_start"
    }
}
