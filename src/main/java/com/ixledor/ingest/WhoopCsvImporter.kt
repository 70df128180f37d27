/*
 * Reads a picked file into memory under a size cap, unzips it when it starts with the ZIP
 * signature, turns each CSV into sanitised UTF-8 text and parses it with a small quote-aware
 * parser. WhoopCsvImporter sorts each table by a telltale header column into workout, cycle or
 * sleep tables, builds daily metrics, sleep marks, sleep sessions and workouts, and writes them
 * through the repository only after every file is parsed. Columns are found by case-insensitive
 * header prefix, so a missing column yields -1 and every cell read from it is null. Oversized
 * input surfaces as an IllegalStateException.
 */
package com.ixledor.ingest

import android.content.Context
import android.net.Uri
import com.ixledor.analytics.SleepMark
import com.ixledor.data.DailyMetric
import com.ixledor.data.ImportSummary
import com.ixledor.data.SleepSession
import com.ixledor.data.WhoopRepository
import com.ixledor.data.WorkoutRow
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.zip.ZipInputStream

/**
 * Full read of this stream, throwing if it exceeds [cap] bytes, so an oversized
 * input cannot be materialised in memory.
 */
internal fun InputStream.readAllCapped(cap: Long): ByteArray {
    val buf = ByteArrayOutputStream(64 * 1024)
    val tmp = ByteArray(64 * 1024)
    var total = 0L
    while (true) {
        val n = read(tmp)
        if (n < 0) break
        // The running total counts every byte read so far, across all chunks.
        total += n
        // The check runs before the chunk is buffered, so bytes past the cap are never kept; a
        // stream of exactly cap bytes still passes.
        if (total > cap) throw IllegalStateException("Input exceeds $cap bytes")
        buf.write(tmp, 0, n)
    }
    return buf.toByteArray()
}

/** Drain of the current ZIP entry, returning null once it exceeds [cap]. */
private fun ZipInputStream.readEntryCapped(cap: Long): ByteArray? {
    val buf = ByteArrayOutputStream(64 * 1024)
    val tmp = ByteArray(64 * 1024)
    var total = 0L
    while (true) {
        val n = read(tmp)
        // End of entry returns what was collected, so an empty entry gives an empty array rather
        // than null.
        if (n < 0) return buf.toByteArray()
        total += n
        // Returning null instead of throwing lets unzipCapped name the offending entry in its
        // error.
        if (total > cap) return null // entry too big
        buf.write(tmp, 0, n)
    }
}

/** Every file entry of a ZIP archive by name; an entry over [entryCap] bytes fails the read. */
internal fun unzipCapped(bytes: ByteArray, entryCap: Long): Map<String, ByteArray> {
    val out = LinkedHashMap<String, ByteArray>()
    ZipInputStream(bytes.inputStream()).use { zip ->
        while (true) {
            // A null next entry marks the end of the archive.
            val e = zip.nextEntry ?: break
            if (e.isDirectory) continue
            // One oversized entry throws and abandons the whole archive; a repeated entry name
            // overwrites the earlier bytes in the map.
            out[e.name] = zip.readEntryCapped(entryCap) ?: error("${e.name} exceeds $entryCap bytes")
        }
    }
    return out
}

/** True for the bytes of a ZIP archive. */
internal fun ByteArray.isZip(): Boolean = size >= 4 && this[0] == 'P'.code.toByte() && this[1] == 'K'.code.toByte()

/** The file at [uri] as the picker hands it over, at most [cap] bytes. */
internal fun Context.readUri(uri: Uri, cap: Long): ByteArray =
    (contentResolver.openInputStream(uri) ?: error("Cannot open $uri")).use { it.readAllCapped(cap) }

/** UTF-8 text of [bytes], invalid sequences replaced and stray control bytes dropped. */
internal fun textOf(bytes: ByteArray): String =
    SanitizingInputStream(bytes.inputStream()).readCapped(bytes.size * 3L + 3, "Text").toString(Charsets.UTF_8).removePrefix("\uFEFF")

/** A CSV file: its header and rows, quoted fields unquoted. */
internal class CsvTable(val header: List<String>, val rows: List<List<String>>) {
    /** Index of the first column whose header starts with one of [names] (any case), else -1. */
    fun col(vararg names: String): Int =
        header.indexOfFirst { h -> names.any { h.trim().startsWith(it, ignoreCase = true) } }

    companion object {
        /**
         * A single pass over the characters: quoted tracks whether the cursor is inside a quoted
         * field, where commas and line breaks are kept as cell text.
         */
        fun parse(text: String): CsvTable {
            val rows = ArrayList<List<String>>()
            var row = ArrayList<String>()
            val cell = StringBuilder()
            var quoted = false
            var i = 0
            while (i < text.length) {
                val c = text[i]
                when {
                    // A doubled quote inside a quoted field becomes one literal quote, and the
                    // extra step skips the second, so "a""b" reads as a"b.
                    quoted && c == '"' && text.getOrNull(i + 1) == '"' -> { cell.append('"'); i++ }
                    // Any other quote toggles the state, even mid-cell, and is itself dropped.
                    c == '"' -> quoted = !quoted
                    !quoted && c == ',' -> { row += cell.toString(); cell.clear() }
                    !quoted && (c == '\n' || c == '\r') -> {
                        // CRLF counts as one break; a lone CR also ends the row.
                        if (c == '\r' && text.getOrNull(i + 1) == '\n') i++
                        row += cell.toString(); cell.clear()
                        // Rows whose cells are all blank are dropped, so empty lines never become
                        // rows.
                        if (row.any { it.isNotBlank() }) rows += row
                        row = ArrayList()
                    }
                    else -> cell.append(c)
                }
                i++
            }
            // Flushes a last row that has no trailing newline; after a final newline this is a
            // single empty cell, which the check below discards.
            row += cell.toString()
            if (row.any { it.isNotBlank() }) rows += row
            // The first kept row is the trimmed header; empty text gives an empty header, so every
            // col lookup returns -1.
            return CsvTable(rows.firstOrNull().orEmpty().map { it.trim() }, rows.drop(1))
        }
    }
}

/**
 * getOrNull turns a -1 or out-of-range index into null, and blank cells are null too.
 */
internal fun List<String>.cell(i: Int): String? = getOrNull(i)?.trim()?.takeIf { it.isNotEmpty() }
internal fun List<String>.num(i: Int): Double? = cell(i)?.toDoubleOrNull()

/**
 * Imports a WHOOP data export (the ZIP, or one of its CSVs): days from physiological_cycles,
 * sleeps from sleeps and workouts from workouts, as the `whoop-export` source.
 */
object WhoopCsvImporter {
    // Used both as deviceId and as the source tag of every imported record.
    const val SOURCE = "whoop-export"
    private const val FILE_CAP = 200L * 1024 * 1024
    private const val ENTRY_CAP = 100L * 1024 * 1024

    suspend fun importZip(context: Context, uri: Uri, repo: WhoopRepository): ImportSummary {
        val bytes = context.readUri(uri, FILE_CAP)
        // Only .csv entries of an archive are used; a non-ZIP file is treated as a single CSV.
        val files = if (bytes.isZip()) unzipCapped(bytes, ENTRY_CAP).filterKeys { it.endsWith(".csv", true) }
        else mapOf("export.csv" to bytes)
        val days = ArrayList<DailyMetric>()
        val sleeps = ArrayList<SleepSession>()
        val workouts = ArrayList<WorkoutRow>()
        val marks = ArrayList<SleepMark>()
        for (bytesOf in files.values) {
            val t = CsvTable.parse(textOf(bytesOf))
            // Order decides the kind: a workout column wins, then recovery, then sleep onset; a
            // table with none of them is ignored.
            when {
                t.col("Workout start time") >= 0 -> workouts += workoutsOf(t)
                t.col("Recovery score") >= 0 -> { days += daysOf(t); marks += marksOf(t) }
                t.col("Sleep onset") >= 0 -> sleeps += sleepsOf(t)
            }
        }
        // Sleep marks alone do not count, and nothing is written when this fails.
        if (days.isEmpty() && sleeps.isEmpty() && workouts.isEmpty()) {
            return ImportSummary.failure("WHOOP export", "No WHOOP cycles, sleeps or workouts found")
        }
        repo.dao.upsertDailyMetrics(days)
        repo.dao.upsertSleepSessions(sleeps)
        repo.dao.upsertWorkouts(workouts)
        // Marks become metric points tagged with SOURCE.
        repo.upsertMetricSeries(marks.map { it.metricPoint(SOURCE) })
        // The count covers days, sleeps and workouts but not marks.
        return ImportSummary(
            "WHOOP export", days.size + sleeps.size + workouts.size,
            "Imported ${days.size} days, ${sleeps.size} sleeps and ${workouts.size} workouts",
        )
    }

    /** Epoch seconds of a local "yyyy-MM-dd hh:mm:ss" cell in the row's "UTC±hh:mm" zone cell. */
    private fun epoch(row: List<String>, col: Int, tzCol: Int): Long? {
        // A missing time cell gives null, which makes callers skip the row.
        val raw = row.cell(col) ?: return null
        // A zone cell "UTC+02:00" appends "+02:00" to the local time; without a zone cell nothing
        // is appended.
        val tz = row.cell(tzCol)?.removePrefix("UTC").orEmpty()
        // An unparsable time gives null as well.
        return HealthDate.parse(raw + tz)?.epoch?.toLong()
    }

    private fun daysOf(t: CsvTable): List<DailyMetric> {
        val start = t.col("Cycle start time")
        val rec = t.col("Recovery score"); val rhr = t.col("Resting heart rate"); val hrv = t.col("Heart rate variability")
        val skin = t.col("Skin temp"); val spo2 = t.col("Blood oxygen"); val strain = t.col("Day Strain")
        val asleep = t.col("Asleep duration"); val light = t.col("Light sleep"); val deep = t.col("Deep (SWS)")
        val rem = t.col("REM duration"); val eff = t.col("Sleep efficiency"); val resp = t.col("Respiratory rate")
        return t.rows.mapNotNull { r ->
            val raw = r.cell(start)?.takeIf { HealthDate.parse(it) != null } ?: return@mapNotNull null
            // The day is the first ten characters, the yyyy-MM-dd part of the start.
            val day = raw.take(10)
            // Percentages become fractions (efficiency 85 → 0.85) and strain is rescaled from 0–21
            // to 0–100 (10.5 → 50.0).
            DailyMetric(
                deviceId = SOURCE, day = day,
                totalSleepMin = r.num(asleep), efficiency = r.num(eff)?.div(100.0),
                deepMin = r.num(deep), remMin = r.num(rem), lightMin = r.num(light),
                restingHr = r.num(rhr)?.toInt(), avgHrv = r.num(hrv), recovery = r.num(rec),
                strain = r.num(strain)?.let { it / 21.0 * 100.0 }, spo2Pct = r.num(spo2), respRateBpm = r.num(resp), skinTempC = r.num(skin),
            )
        }
    }

    /** Each cycle's sleep performance and consistency (%), need and debt (min), under the Sleep sheets' keys. */
    private fun marksOf(t: CsvTable): List<SleepMark> {
        val start = t.col("Cycle start time")
        // A missing column is -1, so num returns null for it and that key is skipped.
        val cols = listOf("performance" to t.col("Sleep performance"), "consistency" to t.col("Sleep consistency"),
            "need" to t.col("Sleep need"), "debt" to t.col("Sleep debt"))
        return t.rows.flatMap { r ->
            val day = r.cell(start)?.takeIf { HealthDate.parse(it) != null }?.take(10) ?: return@flatMap emptyList()
            // Each valid row yields up to four marks, one per present number.
            cols.mapNotNull { (key, col) -> r.num(col)?.let { SleepMark(day, key, it) } }
        }
    }

    private fun sleepsOf(t: CsvTable): List<SleepSession> {
        // Onset and wake are both read in the row's cycle timezone.
        val onset = t.col("Sleep onset"); val wake = t.col("Wake onset"); val tz = t.col("Cycle timezone")
        val eff = t.col("Sleep efficiency")
        return t.rows.mapNotNull { r ->
            val s = epoch(r, onset, tz) ?: return@mapNotNull null
            // Wake must be strictly after onset, so zero-length or reversed sleeps are dropped.
            val e = epoch(r, wake, tz)?.takeIf { it > s } ?: return@mapNotNull null
            SleepSession(deviceId = SOURCE, startTs = s, endTs = e, efficiency = r.num(eff)?.div(100.0))
        }
    }

    private fun workoutsOf(t: CsvTable): List<WorkoutRow> {
        val start = t.col("Workout start time"); val end = t.col("Workout end time"); val tz = t.col("Cycle timezone")
        val name = t.col("Activity name"); val strain = t.col("Activity Strain"); val kcal = t.col("Energy burned")
        val maxHr = t.col("Max HR"); val avgHr = t.col("Average HR"); val dist = t.col("Distance")
        return t.rows.mapNotNull { r ->
            val s = epoch(r, start, tz) ?: return@mapNotNull null
            // End may equal start here, so zero-length workouts are kept, unlike sleeps.
            val e = epoch(r, end, tz)?.takeIf { it >= s } ?: return@mapNotNull null
            // A missing activity name becomes "activity", and duration is end minus start, e.g. a
            // 3600 s gap gives 3600.0.
            WorkoutRow(
                deviceId = SOURCE, startTs = s, endTs = e, sport = r.cell(name)?.lowercase() ?: "activity",
                source = SOURCE, durationS = (e - s).toDouble(), energyKcal = r.num(kcal),
                avgHr = r.num(avgHr)?.toInt(), maxHr = r.num(maxHr)?.toInt(), strain = r.num(strain), distanceM = r.num(dist),
            )
        }
    }
}
