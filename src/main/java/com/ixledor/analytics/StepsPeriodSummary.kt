/*
 * Builds a daily and a Monday-to-Sunday weekly step summary from readings keyed by ISO day
 * strings. The calculate method parses the selected day and lists its seven week days. It keeps
 * only days up to today in the given zone and takes the first valid reading for each of those
 * days. From these it derives daily progress and weekly counts against the target, which is
 * ignored while the plan is paused. Day comparisons are plain string comparisons, which match date
 * order only because every day string keeps the ten-character yyyy-MM-dd form.
 */
package com.ixledor.analytics

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Pure daily/weekly step summaries.
 *
 * Weeks are Monday-starting and contain seven calendar days. The current week is bounded by
 * the current local day, so future days are not counted as zero-step days.
 */
data class StepsPeriodSummary(
    val daily: Daily,
    val weekly: Weekly,
) {
    /**
     * When several readings share a day, only the first one with finite, non-negative steps is
     * used.
     */
    data class Reading(
        val day: String,
        val steps: Double,
        val isEstimated: Boolean = false,
    )

    data class Daily(
        val day: String,
        val steps: Double?,
        val isEstimated: Boolean,
        val target: Double?,
        val planPaused: Boolean,
        val progress: Double?,
        val remaining: Double?,
    )

    data class Weekly(
        val startDay: String,
        val endDay: String,
        val throughDay: String?,
        val totalSteps: Double?,
        val recordedDays: Int,
        val elapsedDays: Int,
        val missingDays: Int,
        val estimatedDays: Int,
        val dailyTarget: Double?,
        val planPaused: Boolean,
        val daysMeetingTarget: Int?,
        val goalProgress: Double?,
    ) {
        val calendarDays: Int get() = 7
        /**
         * This is 0 for a past week and 7 for a week that starts after today, since no day of it
         * has elapsed.
         */
        val futureDays: Int get() = calendarDays - elapsedDays
        /**
         * This is null when nothing is recorded; for example, 9000 steps over 3 recorded days
         * gives 3000.
         */
        val averagePerRecordedDay: Double?
            get() = totalSteps?.takeIf { recordedDays > 0 }?.div(recordedDays)
    }

    companion object {
        fun weekStartDay(containing: String): String? = containing.date()?.weekStart()?.toString()

        fun calculate(
            readings: List<Reading>,
            day: String,
            now: Instant = Instant.now(),
            dailyTarget: Double?,
            planPaused: Boolean,
            zone: ZoneId = ZoneId.systemDefault(),
        ): StepsPeriodSummary? {
            val selectedDate = day.date() ?: return null
            val weekStart = selectedDate.weekStart()
            val weekDays = (0L..6L).map { weekStart.plusDays(it).toString() }
            // A week ending past 9999-12-31 prints a day like "+10000-01-02", which breaks string
            // ordering, so the whole summary is rejected.
            if (weekDays.any { it.length != 10 }) return null

            val today = now.atZone(zone).toLocalDate().toString()
            val elapsed = weekDays.filter { it <= today }
            val elapsedSet = elapsed.toSet()
            // Invalid readings are filtered before distinctBy, so a bad first reading for a day
            // cannot hide a valid later one.
            val byDay = readings
                .asSequence()
                .filter { it.day in elapsedSet && it.steps.isFinite() && it.steps >= 0.0 }
                .distinctBy { it.day }
                .associateBy { it.day }
            val target = dailyTarget?.takeIf { it.isFinite() && it > 0.0 }
            // A paused plan still reports the target but yields null progress, remaining and
            // meeting counts.
            val activeTarget = target.takeUnless { planPaused }

            // This is null for a day after today, because such readings were dropped, or when the
            // day has no reading.
            val selected = byDay[day]
            // With a goal of 8000, 6000 steps give progress 0.75 and remaining 2000, while 9000
            // steps give progress 1.0 and remaining 0.
            val selectedProgress = selected?.let { reading ->
                activeTarget?.let { goal -> minOf(1.0, reading.steps / goal) }
            }
            val selectedRemaining = selected?.let { reading ->
                activeTarget?.let { goal -> maxOf(0.0, goal - reading.steps) }
            }

            val recordedInWeek = elapsed.mapNotNull(byDay::get)
            // The total is null when no day is recorded or when the sum overflows to infinity.
            val recordedTotal = recordedInWeek.sumOf { it.steps }.takeIf { recordedInWeek.isNotEmpty() && it.isFinite() }
            val meetingTarget = activeTarget?.let { goal -> recordedInWeek.count { it.steps >= goal } }

            // Weekly goalProgress divides by 7 even mid-week, so 3 qualifying days give about
            // 0.43.
            return StepsPeriodSummary(
                daily = Daily(
                    day = day,
                    steps = selected?.steps,
                    isEstimated = selected?.isEstimated ?: false,
                    target = target,
                    planPaused = planPaused,
                    progress = selectedProgress,
                    remaining = selectedRemaining,
                ),
                weekly = Weekly(
                    startDay = weekDays.first(),
                    endDay = weekDays.last(),
                    throughDay = elapsed.lastOrNull(),
                    totalSteps = recordedTotal,
                    recordedDays = recordedInWeek.size,
                    elapsedDays = elapsed.size,
                    missingDays = elapsed.size - recordedInWeek.size,
                    estimatedDays = recordedInWeek.count { it.isEstimated },
                    dailyTarget = target,
                    planPaused = planPaused,
                    daysMeetingTarget = meetingTarget,
                    // Divide by seven calendar days, not merely recorded days.
                    goalProgress = meetingTarget?.takeIf { recordedInWeek.isNotEmpty() }?.let { it.toDouble() / 7.0 },
                ),
            )
        }

        /**
         * Monday has value 1 and Sunday 7, so a Sunday moves back six days.
         */
        private fun LocalDate.weekStart(): LocalDate = minusDays((dayOfWeek.value - 1).toLong())

        private fun String.date(): LocalDate? {
            // The regex requires exactly a four-digit year, parse rejects impossible dates such as
            // 2024-02-30, and the range check rejects year 0000.
            if (!Regex("[0-9]{4}-[0-9]{2}-[0-9]{2}").matches(this)) return null
            val parsed = runCatching { LocalDate.parse(this) }.getOrNull()
            return parsed?.takeIf { it.year in 1..9999 }
        }
    }
}
