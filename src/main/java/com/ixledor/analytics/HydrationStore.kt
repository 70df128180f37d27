package com.ixledor.analytics

import com.ixledor.data.MetricSeriesRow
import com.ixledor.data.WhoopRepository
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Fluid intake per local day, in ml, kept in the metric series: what is logged on this phone under
 * [MANUAL], water imported from Health Connect under [IMPORTED].
 */
object HydrationStore {
    private const val KEY = "hydration_ml"
    private const val MANUAL = "manual"
    private const val IMPORTED = "health-connect"
    /** Logging and removing read the day's sum and write it back; one at a time, so no tap is lost. */
    private val writes = Mutex()

    private fun today() = LocalDate.now().toString()

    private suspend fun dayMl(repo: WhoopRepository, source: String, day: String) =
        repo.metricSeries(source, KEY, day, day).sumOf { it.value }

    suspend fun record(repo: WhoopRepository, volumeMl: Double, timestampMillis: Long) = writes.withLock {
        val day = Instant.ofEpochMilli(timestampMillis).atZone(ZoneId.systemDefault()).toLocalDate().toString()
        repo.upsertMetricSeries(listOf(MetricSeriesRow(MANUAL, day, KEY, dayMl(repo, MANUAL, day) + volumeMl)))
    }

    /** Takes [ml] off today's logged intake, never below zero; imported water is left alone. */
    suspend fun removeManual(repo: WhoopRepository, ml: Double) = writes.withLock {
        val day = today()
        repo.upsertMetricSeries(listOf(MetricSeriesRow(MANUAL, day, KEY, (dayMl(repo, MANUAL, day) - ml).coerceAtLeast(0.0))))
    }

    /** Today's intake, logged and imported. */
    suspend fun total(repo: WhoopRepository): Double = dayMl(repo, MANUAL, today()) + importedTotal(repo)

    suspend fun importedTotal(repo: WhoopRepository): Double = dayMl(repo, IMPORTED, today())

    /** The last [days] days as (ISO day, ml), oldest first and today last; empty when none has any. */
    suspend fun history(repo: WhoopRepository, days: Int): List<Pair<String, Double>> {
        val end = LocalDate.now()
        val from = end.minusDays(days - 1L).toString()
        val byDay = (repo.metricSeries(MANUAL, KEY, from, end.toString()) + repo.metricSeries(IMPORTED, KEY, from, end.toString()))
            .groupBy({ it.day }, { it.value })
        val out = (days - 1 downTo 0).map { back ->
            end.minusDays(back.toLong()).toString().let { day -> day to (byDay[day]?.sum() ?: 0.0) }
        }
        return if (out.all { it.second <= 0.0 }) emptyList() else out
    }
}
