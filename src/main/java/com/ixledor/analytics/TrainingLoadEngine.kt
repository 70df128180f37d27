package com.ixledor.analytics

import java.time.LocalDate

/** Acute:chronic training load from daily strain. */
object TrainingLoadEngine {

    /**
     * Window lengths in days, the share of each window that must carry strain, and the ratio band
     * counted as a balanced load.
     */
    data class Configuration(
        val acuteDays: Int,
        val chronicDays: Int,
        val minCoverage: Double,
        val lowRatio: Double,
        val highRatio: Double,
    )

    /** One week against four, at least half of each window with strain, balanced from 0.8 to 1.3. */
    val standard = Configuration(acuteDays = 7, chronicDays = 28, minCoverage = 0.5, lowRatio = 0.8, highRatio = 1.3)

    data class DailyLoad(val day: String, val strain: Double?)

    enum class Status { INSUFFICIENT_DATA, LOW, BALANCED, HIGH }

    /** Mean daily strain of each window ending on [day], their ratio and where it falls. */
    data class Result(
        val day: String?,
        val acuteLoad: Double?,
        val chronicLoad: Double?,
        val ratio: Double?,
        val status: Status,
    )

    /** Evaluates the windows ending on [today] (ISO day; the newest day when null). */
    fun evaluate(days: List<DailyLoad>, today: String?, configuration: Configuration): Result {
        val byDay = days.filter { it.strain != null }.associate { it.day to it.strain!! }
        val day = today ?: days.maxOfOrNull { it.day } ?: return Result(null, null, null, null, Status.INSUFFICIENT_DATA)
        val end = LocalDate.parse(day)
        fun load(n: Int): Double? {
            val values = (0 until n).mapNotNull { byDay[end.minusDays(it.toLong()).toString()] }
            return if (values.size < configuration.minCoverage * n) null else values.average()
        }
        val acute = load(configuration.acuteDays)
        val chronic = load(configuration.chronicDays)
        val ratio = if (acute != null && chronic != null && chronic > 0) acute / chronic else null
        val status = when {
            ratio == null -> Status.INSUFFICIENT_DATA
            ratio < configuration.lowRatio -> Status.LOW
            ratio > configuration.highRatio -> Status.HIGH
            else -> Status.BALANCED
        }
        return Result(day, acute, chronic, ratio, status)
    }
}
