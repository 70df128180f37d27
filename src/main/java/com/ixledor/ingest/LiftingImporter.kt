package com.ixledor.ingest

import android.content.Context
import android.net.Uri
import com.ixledor.data.ImportSummary
import com.ixledor.data.WhoopRepository
import com.ixledor.data.WorkoutRow
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Imports a lifting log CSV (one row a set: date, workout name, duration, exercise, weight,
 * reps) as `lifting` strength workouts, one per date and workout name.
 */
object LiftingImporter {
    const val SOURCE = "lifting"
    private const val FILE_CAP = 50L * 1024 * 1024

    suspend fun importExport(context: Context, uri: Uri, repo: WhoopRepository): ImportSummary {
        val t = CsvTable.parse(textOf(context.readUri(uri, FILE_CAP)))
        val date = t.col("Date", "start_time"); val end = t.col("end_time"); val name = t.col("Workout Name", "title")
        val duration = t.col("Duration"); val exercise = t.col("Exercise Name", "exercise_title", "Exercise")
        val weight = t.col("Weight"); val reps = t.col("Reps")
        if (date < 0 || exercise < 0) return ImportSummary.failure("Lifting", "Needs Date and Exercise columns")
        val sessions = t.rows.filter { it.cell(date) != null }.groupBy { it.cell(date) to it.cell(name) }
        val rows = sessions.mapNotNull { (key, sets) ->
            val start = epoch(key.first!!) ?: return@mapNotNull null
            val stop = sets.first().cell(end)?.let(::epoch) ?: (start + seconds(sets.first().cell(duration)))
            val volume = sets.sumOf { (it.num(weight) ?: 0.0) * (it.num(reps) ?: 0.0) }
            val exercises = sets.mapNotNull { it.cell(exercise) }.distinct()
            WorkoutRow(
                SOURCE, start, maxOf(start, stop), "strength_training", SOURCE, durationS = (maxOf(start, stop) - start).toDouble(),
                notes = listOfNotNull(key.second, exercises.joinToString(", "), "${sets.size} sets, volume ${volume.toInt()}").joinToString(" · "),
            )
        }
        if (rows.isEmpty()) return ImportSummary.failure("Lifting", "No dated sets found")
        repo.dao.upsertWorkouts(rows)
        return ImportSummary("Lifting", rows.size, "Imported ${rows.size} lifting sessions")
    }

    private fun epoch(s: String): Long? = HealthDate.parse(s)?.let {
        if (HealthDate.offsetMinutes(s) != 0 || s.trimEnd().endsWith("Z")) it.epoch.toLong() else null
    } ?: runCatching {
        LocalDateTime.parse(s.trim().replace(' ', 'T').let { if (it.length == 16) "$it:00" else it.take(19) })
            .atZone(ZoneId.systemDefault()).toEpochSecond()
    }.getOrNull()

    /** "1h 5m", "45m", "30s" or plain seconds. */
    private fun seconds(s: String?): Long {
        if (s == null) return 0
        s.toLongOrNull()?.let { return it }
        return Regex("(\\d+)\\s*([hms])").findAll(s).sumOf { m ->
            m.groupValues[1].toLong() * when (m.groupValues[2]) { "h" -> 3600L; "m" -> 60L; else -> 1L }
        }
    }
}
