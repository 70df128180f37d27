package com.ixledor.ingest

import androidx.health.connect.client.records.ExerciseRouteResult
import androidx.health.connect.client.records.ExerciseSessionRecord
import com.ixledor.analytics.RouteMath
import com.ixledor.data.WorkoutRow
import java.time.ZoneId

/**
 * Health Connect ExerciseSession branch of `HealthConnectImporter.import`.
 * ExerciseSession → WorkoutRow with source `health-connect`. A route with at
 * least two points is encoded through `RouteMath.encode`; otherwise no polyline.
 * Also records the session's start day and counts it in that day's bucket.
 */
internal class HealthConnectExerciseSessionImport(
    private val workouts: ArrayList<WorkoutRow>,
    private val workoutDays: ArrayList<String>,
    private val zone: ZoneId,
    private val acc: HashMap<String, HealthConnectImporter.DayAcc>,
) : (ExerciseSessionRecord) -> Unit {
    override fun invoke(r: ExerciseSessionRecord) {
        val start = r.startTime.epochSecond
        val end = r.endTime.epochSecond
        // Only a Data route result yields points. Any other result, or fewer than two points,
        // leaves polyline null.
        val polyline = (r.exerciseRouteResult as? ExerciseRouteResult.Data)
            ?.exerciseRoute?.route
            ?.map { RouteMath.LatLng(it.latitude, it.longitude) }
            ?.takeIf { it.size >= 2 }
            ?.let { RouteMath.encode(it) }
        workouts += WorkoutRow(
            "health-connect",
            start,
            end,
            HealthConnectImporter.exerciseName(r),
            "health-connect",
            (end - start).toDouble().coerceAtLeast(0.0),
            null,
            null,
            null,
            null,
            null,
            null,
            r.title,
            polyline,
        )
        // The day comes from the start time only, so a session crossing midnight counts once, on
        // its start day.
        val day = zone.importDayOf(r.startTime, r.startZoneOffset)
        workoutDays += day
        acc.importBucket(day).exerciseCount += 1
    }
}
