package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.mutableFloatStateOf
import com.ixledor.data.DailyMetric
import com.ixledor.data.WorkoutRow

/** The activity's window, as the Today sections receive it. */
internal typealias Window = android.view.Window

/** The key-metric tiles, each showing one Explore metric by [key]. */
enum class KeyMetric(val key: String) {
    RECOVERY("recovery"),
    STRAIN("strain"),
    SLEEP("sleep"),
    HRV("hrv"),
    RESTING_HR("resting_hr"),
    RESP("resp"),
    SPO2("spo2"),
    SKIN_TEMP("skin_temp"),
    STEPS("steps"),
    CALORIES("kcal");

    val spec: MetricSpec get() = exploreMetrics().first { it.key == key }

    companion object {
        val defaultOrder: List<KeyMetric> = entries.toList()
    }
}

/** The cards of the Your-cards dashboard. */
enum class DashboardCard(val title: String) {
    STEPS("Steps"),
    CALORIES("Calories"),
    HYDRATION("Hydration"),
    STRESS("Stress"),
    SLEEP("Sleep"),
    FITNESS("Fitness age and VO2 max"),
    COUPLED("Heart and sleep together"),
    COACH("Ask the coach"),
}

/** Cards other screens lend to Today; [origin] names the screen each comes from. */
enum class HostedCard(val origin: String) {
    SLEEP_MARKS("Sleep"),
    ASLEEP_DURATION("Sleep"),
    STAGES_VS_TYPICAL("Sleep"),
    NIGHT_DETAIL("Sleep"),
    SLEEP_DEBT("Sleep"),
    STAGES("Sleep"),
    HOURS_VS_NEEDED("Sleep"),
    CONSISTENCY("Sleep"),
    STRESS_TODAY("Stress"),
    TREND_HRV("Trends"),
    TREND_RESTING_HR("Trends"),
    TREND_EFFORT("Trends"),
}

/** What the foot of Today lists: the latest workouts, newest first. */
data class TodayFooterState(val recentWorkouts: List<WorkoutRow> = emptyList())

/** The latest scored charge (recovery) and the day it belongs to; both null before any. */
data class LastCharge(val day: String?, val recovery: Double?) {
    companion object {
        fun of(days: List<DailyMetric>, upTo: String): LastCharge =
            days.lastOrNull { it.day <= upTo && it.recovery != null }.let { LastCharge(it?.day, it?.recovery) }
    }
}

/** How see-through the Today cards are, 1 opaque; the appearance settings set it. */
object CardAppearance {
    private val state = mutableFloatStateOf(1f)

    val opacity: Float get() = state.floatValue

    fun setOpacity(value: Float) {
        state.floatValue = value.coerceIn(0f, 1f)
    }
}

/** Today's resting read-out is still on the strap: none yet while history is syncing or pending. */
internal fun restPendingSync(restingHr: Double?, backfilling: Boolean, historyPendingSync: Boolean, isToday: Boolean): Boolean =
    isToday && restingHr == null && (backfilling || historyPendingSync)

internal fun trendWindowLabel(days: Int): String = "${days}-day trend"

/** How steps are got: from the calibrated coefficient or the raw motion estimate. */
internal fun stepsEstimateCaption(profile: ProfileStore): String =
    if (profile.stepsCalibrationSampleDays > 0 || profile.stepsCalibrationManual) "Calibrated estimate"
    else "Estimated from motion"

/**
 * [day]'s steps worked out from its cached wrist motion with the calibration in force (a positive
 * manual coefficient first), or null without motion or calibration.
 */
internal fun stepsEstimateForDay(context: Context, profile: ProfileStore, day: String): Int? {
    val motion = NoopPrefs.stepsMotionCache(context)?.let { org.json.JSONObject(it).optDouble(day) }?.takeIf { !it.isNaN() } ?: return null
    val manual = profile.stepsManualCoefficient
    val cal = com.ixledor.analytics.StepsEstimateEngine.Calibration(
        if (manual > 0.0) manual else profile.stepsCalibrationCoefficient,
        profile.stepsCalibrationSampleDays, profile.stepsCalibrationConfidence, manual > 0.0,
    )
    return com.ixledor.analytics.StepsEstimateEngine.estimate(motion, cal)
}

/** A prompt to calibrate steps while there is no calibration; null once there is. */
internal fun stepsCalibrationPrompt(context: Context, profile: ProfileStore): String? =
    if (profile.stepsCalibrationSampleDays > 0 || profile.stepsCalibrationManual) null
    else context.getString(com.ixledor.R.string.l10n_settings_screen_step_calibration_351c09bf)
