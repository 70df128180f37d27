/*
 * Reads the file text, finds columns by header and turns each data row into one lab-marker row
 * keyed by source, normalized marker name and day, then upserts the whole batch through the
 * repository's DAO.
 */
package com.ixledor.ingest

import android.content.Context
import android.net.Uri
import com.ixledor.data.ImportSummary
import com.ixledor.data.LabMarkerRow
import com.ixledor.data.WhoopDao
import com.ixledor.data.WhoopRepository
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * Imports lab results from a CSV (date, marker, value, unit, optional category, reference and
 * note) into the lab book; a value that isn't a number is kept as text.
 */
object LabMarkerCsvImport {
    private const val FILE_CAP = 10L * 1024 * 1024
    private const val SOURCE = "csv"

    suspend fun importCsv(context: Context, uri: Uri, repo: WhoopRepository): ImportSummary {
        val t = CsvTable.parse(textOf(context.readUri(uri, FILE_CAP)))
        val date = t.col("Date"); val marker = t.col("Marker", "Test", "Name"); val value = t.col("Value", "Result")
        val unit = t.col("Unit"); val category = t.col("Category"); val ref = t.col("Reference", "Range"); val note = t.col("Note")
        // Date, marker and value are required, and col gives a negative index when none of the
        // listed headers match; unit, category, reference and note may be absent.
        if (date < 0 || marker < 0 || value < 0) throw IllegalArgumentException("The CSV needs Date, Marker and Value columns")
        // A bad date aborts the whole import and is reported as i + 2, because the header is the
        // file's first line; a row with no marker or value is only skipped.
        val rows = t.rows.mapIndexedNotNull { i, r ->
            val day = r.cell(date)?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
                ?: throw IllegalArgumentException("Row ${i + 2}: no valid date")
            val name = r.cell(marker) ?: return@mapIndexedNotNull null
            val raw = r.cell(value) ?: return@mapIndexedNotNull null
            // For example "HbA1c (%)" becomes "hba1c": each run of other characters turns into one
            // underscore, and underscores at the ends are trimmed.
            val key = name.lowercase().replace(Regex("[^a-z0-9]+"), "_").trim('_')
            val takenAt = day.atStartOfDay().toEpochSecond(ZoneOffset.UTC)
            // The id repeats for the same marker and day, so a re-import replaces the earlier
            // value; exactly one of value and valueText is set.
            LabMarkerRow(
                id = "$SOURCE:$key:$takenAt", deviceId = WhoopDao.LAB_BOOK_SOURCE_ID, markerKey = key,
                category = r.cell(category)?.lowercase() ?: "other", day = day.toString(), takenAt = takenAt,
                value = raw.toDoubleOrNull(), valueText = raw.takeIf { it.toDoubleOrNull() == null },
                unit = r.cell(unit).orEmpty(), source = SOURCE, note = r.cell(note), referenceText = r.cell(ref),
            )
        }
        if (rows.isEmpty()) return ImportSummary.failure("Lab Book CSV", "No markers found")
        repo.dao.upsertLabMarkers(rows)
        return ImportSummary("Lab Book CSV", rows.size, "Imported ${rows.size} lab markers")
    }
}
