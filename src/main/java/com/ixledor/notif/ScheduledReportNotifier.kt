package com.ixledor.notif

import android.content.Context
import java.time.LocalTime
import kotlin.math.roundToInt

/**
 * Rounds a score to an integer for notification copy, or null when there is no score.
 */
fun scorePctOrNull(score: Double?): Int? = score?.let { it.roundToInt() }

/** The morning report: last night's recap, once a day from [ScheduledReportPolicy.EARLIEST_MORNING_MINUTE]. */
object ScheduledReportNotifier {
    private const val ID = 4320

    fun onMorning(ctx: Context, day: String, chargePct: Int?, restPct: Int?) {
        val state = AlertNotifications.state(ctx)
        val now = LocalTime.now()
        val due = ScheduledReportPolicy.shouldNotifyMorning(
            enabled = true,
            chargeOrRestPresent = chargePct != null || restPct != null,
            lastNotifiedDay = state.getString("report.morningDay", null),
            reportDay = day,
            nowMinuteOfDay = now.hour * 60 + now.minute,
        )
        if (!due) return
        val (title, body) = ScheduledReportPolicy.morningCopy(chargePct, restPct) ?: return
        state.edit().putString("report.morningDay", day).apply()
        AlertNotifications.post(ctx, ID, title, body)
    }
}
