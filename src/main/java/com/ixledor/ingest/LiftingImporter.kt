/*
 * Reads a CSV, or, when the text opens with a brace, first converts a Liftosaur JSON export into
 * the same table shape. Set rows are then grouped into sessions by their exact date text and
 * workout name. Each session becomes one workout whose end comes from an end time or a duration,
 * with notes that sum up its exercises, set count and volume, and all sessions are upserted in one
 * call.
 */
package com.ixledor.ingest

import android.content.Context
import android.net.Uri
import com.ixledor.data.ImportSummary
import com.ixledor.data.WhoopRepository
import com.ixledor.data.WorkoutRow
import java.time.Instant
import java.time.LocalDateTime
import org.json.JSONArray
import org.json.JSONObject
import java.time.ZoneId

/**
 * Imports a lifting log CSV (one row a set: date, workout name, duration, exercise, weight,
 * reps) or a Liftosaur JSON export as `lifting` strength workouts, one per date and workout name.
 */
object LiftingImporter {
    const val SOURCE = "lifting"
    private const val FILE_CAP = 50L * 1024 * 1024

    suspend fun importExport(context: Context, uri: Uri, repo: WhoopRepository): ImportSummary {
        val text = textOf(context.readUri(uri, FILE_CAP))
        val t = if (text.trimStart().startsWith("{")) liftosaur(text) else CsvTable.parse(text)
        val date = t.col("Date", "start_time"); val end = t.col("end_time"); val name = t.col("Workout Name", "title")
        val duration = t.col("Duration"); val exercise = t.col("Exercise Name", "exercise_title", "Exercise")
        val weight = t.col("Weight"); val reps = t.col("Reps")
        if (date < 0 || exercise < 0) return ImportSummary.failure("Lifting", "Needs Date and Exercise columns")
        // Rows with no date are dropped, and grouping uses the date string as written, so two
        // spellings of the same moment make two sessions.
        val sessions = t.rows.filter { it.cell(date) != null }.groupBy { it.cell(date) to it.cell(name) }
        val rows = sessions.mapNotNull { (key, sets) ->
            val start = epoch(key.first!!) ?: return@mapNotNull null
            // The first set's end time wins; otherwise the end is the start plus the parsed
            // duration, which is zero when neither column gives a value.
            val stop = sets.first().cell(end)?.let(::epoch) ?: (start + seconds(sets.first().cell(duration)))
            // Volume sums weight times reps and counts a missing value as zero, so three sets of
            // 100 × 5 give 1500.
            val volume = sets.sumOf { (it.num(weight) ?: 0.0) * (it.num(reps) ?: 0.0) }
            val exercises = sets.mapNotNull { it.cell(exercise) }.distinct()
            // maxOf keeps the end no earlier than the start, so durationS is never negative; notes
            // read like "Push · Bench, Squat · 3 sets, volume 1500".
            WorkoutRow(
                SOURCE, start, maxOf(start, stop), "strength_training", SOURCE, durationS = (maxOf(start, stop) - start).toDouble(),
                notes = listOfNotNull(key.second, exercises.joinToString(", "), "${sets.size} sets, volume ${volume.toInt()}").joinToString(" · "),
            )
        }
        if (rows.isEmpty()) return ImportSummary.failure("Lifting", "No dated sets found")
        repo.dao.upsertWorkouts(rows)
        return ImportSummary("Lifting", rows.size, "Imported ${rows.size} lifting sessions")
    }

    /**
     * A Liftosaur JSON export's history (each record's start and end in ms, day name, and entries
     * of an exercise and its sets of weight and reps) as the CSV's rows, one a set.
     */
    private fun liftosaur(text: String): CsvTable {
        // JSON that does not parse yields an empty history, so the import ends with the
        // no-dated-sets failure.
        val root = runCatching { JSONObject(text) }.getOrDefault(JSONObject())
        val history = (root.optJSONObject("storage") ?: root).optJSONArray("history") ?: JSONArray()
        // Times become ISO instants ending in Z, which epoch treats as zoned; a zero or missing
        // startTime falls back to the record's date field.
        fun time(ms: Long) = if (ms > 0) Instant.ofEpochMilli(ms).toString() else ""
        val rows = ArrayList<List<String>>()
        for (h in (0 until history.length()).mapNotNull { history.optJSONObject(it) }) {
            val start = time(h.optLong("startTime")).ifEmpty { h.optString("date") }
            val entries = h.optJSONArray("entries") ?: continue
            for (e in (0 until entries.length()).mapNotNull { entries.optJSONObject(it) }) {
                val sets = e.optJSONArray("sets") ?: continue
                for (set in (0 until sets.length()).mapNotNull { sets.optJSONObject(it) }) {
                    // The weight may be an object with a value or a plain number; a missing one
                    // gives NaN, which is written as an empty cell.
                    val weight = set.optJSONObject("weight")?.optDouble("value") ?: set.optDouble("weight")
                    val reps = if (set.has("completedReps")) set.optInt("completedReps") else set.optInt("reps")
                    rows += listOf(start, time(h.optLong("endTime")), h.optString("dayName"),
                        e.optJSONObject("exercise")?.optString("id").orEmpty(), weight.takeIf { !it.isNaN() }?.toString().orEmpty(), reps.toString())
                }
            }
        }
        // These headers are among the alternate names importExport looks up, so both input kinds
        // go through the same path.
        return CsvTable(listOf("start_time", "end_time", "title", "exercise_title", "Weight", "Reps"), rows)
    }

    private fun epoch(s: String): Long? = HealthDate.parse(s)?.let {
        // A string counts as zoned if HealthDate reports a nonzero offset, it ends in Z, or a time
        // is followed by an offset like +02:00; only then is HealthDate's epoch used.
        if (HealthDate.offsetMinutes(s) != 0 || s.trimEnd().endsWith("Z") ||
            Regex("\\d{2}:\\d{2}.*[+-]\\d{2}:?\\d{2}$").containsMatchIn(s.trimEnd())) it.epoch.toLong() else null
    } ?: runCatching {
        // Otherwise the string is read as local time in the device zone: a space becomes T, a
        // 16-character minute value gets ":00", longer text is cut to whole seconds, and anything
        // unparseable gives null, which drops the session.
        LocalDateTime.parse(s.trim().replace(' ', 'T').let { if (it.length == 16) "$it:00" else it.take(19) })
            .atZone(ZoneId.systemDefault()).toEpochSecond()
    }.getOrNull()

    /** "1h 5m", "45m", "30s" or plain seconds. */
    private fun seconds(s: String?): Long {
        if (s == null) return 0
        s.toLongOrNull()?.let { return it }
        // "1h 5m" gives 3600 + 300 = 3900 seconds; text with no number-and-unit pair gives 0.
        return Regex("(\\d+)\\s*([hms])").findAll(s).sumOf { m ->
            m.groupValues[1].toLong() * when (m.groupValues[2]) { "h" -> 3600L; "m" -> 60L; else -> 1L }
        }
    }
}
