package com.ixledor.notif

import android.content.Context
import com.ixledor.data.WorkoutRow
import com.ixledor.ui.EffortScale
import com.ixledor.ui.UnitFormatter
import java.time.LocalTime
import kotlin.math.roundToInt

/**
 * Rounds a score to an integer for notification copy, or null when there is no score.
 */
fun scorePctOrNull(score: Double?): Int? = score?.let { it.roundToInt() }

/**
 * The morning report: last night's recap, once a day from [ScheduledReportPolicy.EARLIEST_MORNING_MINUTE];
 * and the workout report, once for each workout newer than the last one reported.
 */
object ScheduledReportNotifier {
    private const val ID = 4320
    private const val WORKOUT_ID = 4321

    fun onWorkout(ctx: Context, row: WorkoutRow, scale: EffortScale) {
        val state = AlertNotifications.state(ctx)
        if (!ScheduledReportPolicy.shouldNotifyWorkout(true, row.startTs, state.getLong("report.workoutTs", 0L))) return
        state.edit().putLong("report.workoutTs", row.startTs).apply()
        val (title, body) = ScheduledReportPolicy.workoutCopy(
            row.sport,
            UnitFormatter.effortDisplay(row.strain ?: 0.0, scale),
            if (scale == EffortScale.WHOOP) "21" else "100",
            ScheduledReportPolicy.durationLabel(((row.durationS ?: 0.0) / 60).toInt()),
            row.avgHr,
        )
        AlertNotifications.post(ctx, WORKOUT_ID, title, body)
    }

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
