package com.ixledor.ui

import com.ixledor.data.DailyMetric
import java.time.LocalDateTime

/** Local hour before which the night still belongs to the day before (a 02:00 check reads yesterday's day). */
private const val LOGICAL_DAY_START_HOUR = 4

/** The day key ("yyyy-MM-dd") the user is living in now: the local date, turned over at [LOGICAL_DAY_START_HOUR]. */
fun logicalDayKeyNow(): String = LocalDateTime.now().minusHours(LOGICAL_DAY_START_HOUR.toLong()).toLocalDate().toString()

/** Today's row: the one of the logical day, else the one of the local date; null when neither is there. */
fun resolveTodayRow(days: List<DailyMetric>, logicalKey: String, localKey: String): DailyMetric? =
    days.lastOrNull { it.day == logicalKey } ?: days.lastOrNull { it.day == localKey }

/**
 * The row the widgets show: today's once it is scored, else the newest scored row up to today, so
 * the widget keeps the last scores until the morning's sync scores the new day.
 */
fun widgetAnchorRow(days: List<DailyMetric>, logicalKey: String, localKey: String): DailyMetric? {
    val today = resolveTodayRow(days, logicalKey, localKey)
    if (today?.recovery != null) return today
    val upTo = maxOf(logicalKey, localKey)
    return days.lastOrNull { it.recovery != null && it.day <= upTo } ?: today
}
