package com.ixledor.ui

import androidx.lifecycle.viewModelScope
import com.ixledor.analytics.StrainScorer
import com.ixledor.analytics.WorkoutsTrace
import com.ixledor.data.HrSample
import com.ixledor.data.WorkoutRow
import com.ixledor.ingest.ActivityFileImporter
import com.ixledor.ingest.AppleHealthImporter
import com.ixledor.ingest.HealthConnectImporter
import com.ixledor.ingest.LiftingImporter
import kotlinx.coroutines.launch

/** The workout rows' keys and sources, and the rows the app writes itself (recorded or added by hand). */
object WorkoutEditing {
    const val TAG = "Workouts"

    /** Device id the strap's workouts are stored under. */
    const val STRAP_ID = "my-whoop"

    /** Source of a workout recorded live on the strap. */
    const val RECORDED = "whoop"

    /** Source of a workout the user added by hand. */
    const val MANUAL = "manual"

    /** The sport's key in trace lines, e.g. "Strength Training" -> "strength_training". */
    fun traceSportKey(name: String): String = name.trim().lowercase().replace(Regex("[^a-z0-9]+"), "_").trim('_')

    /** Where a row's [source] string says it came from; anything unknown is the strap's own. */
    fun classify(source: String): WorkoutSource = when (source) {
        MANUAL -> WorkoutSource.MANUAL
        "detected" -> WorkoutSource.DETECTED
        AppleHealthImporter.SOURCE, HealthConnectImporter.SOURCE -> WorkoutSource.APPLE
        LiftingImporter.SOURCE -> WorkoutSource.LIFTING
        ActivityFileImporter.SOURCE -> WorkoutSource.ACTIVITY_FILE
        else -> WorkoutSource.WHOOP
    }

    /** The sport a row shows; a detected workout's sport is not known. */
    fun sportLabel(row: WorkoutRow): String = if (row.sport == "detected") "Detected activity" else row.sport

    /** Strain (0..100) of a workout's heart rate, or null without any. */
    fun strain(hr: List<HrSample>, sex: String): Double? =
        StrainScorer.strain(hr, null, 60.0, StrainScorer.Method.EDWARDS, sex)

    /** The row of a recorded workout ended at [nowMs]; paused time doesn't count toward its duration. */
    fun recorded(w: AppViewModel.ActiveWorkout, hr: List<HrSample>, nowMs: Long, sex: String): WorkoutRow {
        val elapsedS = ActiveWorkoutClock.activeElapsedSeconds(w.startMs, w.pausedAtMs, w.pausedDurationMs, nowMs)
        android.util.Log.i(TAG, WorkoutsTrace.sessionLine("end", traceSportKey(w.sport.name), elapsedS))
        return WorkoutRow(
            deviceId = STRAP_ID, startTs = w.startMs / 1000, endTs = nowMs / 1000, sport = w.sport.name,
            source = RECORDED, durationS = elapsedS.toDouble(),
            avgHr = w.avgHr.takeIf { it > 0 }, maxHr = w.peakHr.takeIf { it > 0 }, strain = strain(hr, sex),
            distanceM = w.distanceM.takeIf { w.gpsEnabled },
        )
    }

    /** A workout added by hand: [minutes] long, ending at [endMs]. */
    fun manual(sport: String, endMs: Long, minutes: Int, notes: String?): WorkoutRow {
        val end = endMs / 1000
        return WorkoutRow(
            deviceId = STRAP_ID, startTs = end - minutes * 60L, endTs = end, sport = sport, source = MANUAL,
            durationS = minutes * 60.0, notes = notes?.trim()?.takeIf { it.isNotEmpty() },
        )
    }
}

/** Stores [row] through the repository (a buzz confirms it), reloads the workout list and posts the workout report. */
internal fun AppViewModel.saveWorkout(row: WorkoutRow) {
    viewModelScope.launch {
        repository.dao.upsertWorkouts(listOf(row))
        if (HapticPrefs.isEnabled(appContext, "haptics.workout")) buzz(1)
        loadWorkouts()
        com.ixledor.notif.ScheduledReportNotifier.onWorkout(appContext, row, NoopPrefs.effortScale(appContext))
    }
}
