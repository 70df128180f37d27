package com.ixledor.ingest

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import com.ixledor.data.DailyMetric
import com.ixledor.data.HrSample
import com.ixledor.data.ImportSummary
import com.ixledor.data.SleepSession
import com.ixledor.data.WhoopRepository
import java.io.File
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Imports a Mi Band data export (Zepp Life / Mi Fit ZIP of ACTIVITY, SLEEP and HEARTRATE_AUTO
 * CSVs, or the Mi Fitness app's database, a .db alone or in a ZIP) as the `xiaomi` source.
 */
object XiaomiBandImporter {
    const val SOURCE = "xiaomi"
    private const val FILE_CAP = 500L * 1024 * 1024

    suspend fun importExport(context: Context, uri: Uri, repo: WhoopRepository): ImportSummary {
        val bytes = context.readUri(uri, FILE_CAP)
        val files = if (bytes.isZip()) unzipCapped(bytes, FILE_CAP) else mapOf((uri.lastPathSegment ?: "") to bytes)
        val days = HashMap<String, DailyMetric>()
        val sleeps = ArrayList<SleepSession>()
        val hr = ArrayList<HrSample>()
        fun day(d: String) = days.getOrPut(d) { DailyMetric(SOURCE, d) }
        for (t in files.flatMap { (name, data) -> tablesOf(context, name, data) }) {
            val date = t.col("date")
            if (date < 0) continue
            when {
                t.col("heartRate") >= 0 -> {
                    val time = t.col("time"); val bpm = t.col("heartRate")
                    for (r in t.rows) {
                        val ts = runCatching { epoch("${r.cell(date)} ${r.cell(time)}") }.getOrNull() ?: continue
                        hr += HrSample(SOURCE, ts, r.num(bpm)?.toInt() ?: continue)
                    }
                }
                t.col("deepSleepTime") >= 0 -> {
                    val deep = t.col("deepSleepTime"); val light = t.col("shallowSleepTime")
                    val start = t.col("start"); val stop = t.col("stop")
                    for (r in t.rows) {
                        val d = r.cell(date) ?: continue
                        val deepMin = r.num(deep); val lightMin = r.num(light)
                        if ((deepMin ?: 0.0) + (lightMin ?: 0.0) <= 0.0) continue
                        days[d] = day(d).copy(deepMin = deepMin, lightMin = lightMin, totalSleepMin = (deepMin ?: 0.0) + (lightMin ?: 0.0))
                        val s = r.cell(start)?.let(HealthDate::parse)?.epoch?.toLong() ?: continue
                        val e = r.cell(stop)?.let(HealthDate::parse)?.epoch?.toLong() ?: continue
                        if (e > s) sleeps += SleepSession(deviceId = SOURCE, startTs = s, endTs = e)
                    }
                }
                t.col("steps") >= 0 -> {
                    val steps = t.col("steps"); val kcal = t.col("calories")
                    for (r in t.rows) {
                        val d = r.cell(date) ?: continue
                        days[d] = day(d).copy(steps = r.num(steps)?.toInt(), activeKcalEst = r.num(kcal))
                    }
                }
            }
        }
        if (days.isEmpty() && hr.isEmpty()) return ImportSummary.failure("Mi Band", "No Mi Band activity, sleep or heart-rate data found")
        repo.dao.upsertDailyMetrics(days.values.sortedBy { it.day })
        repo.dao.upsertSleepSessions(sleeps)
        repo.dao.insertHr(hr)
        return ImportSummary("Mi Band", days.size + sleeps.size + hr.size, "Imported ${days.size} days, ${sleeps.size} sleeps and ${hr.size} heart-rate samples")
    }

    /**
     * The tables of one file: a CSV's, or each table of an SQLite database (the Mi Fitness .db),
     * its columns read by the same names as the CSVs'.
     */
    private fun tablesOf(context: Context, name: String, data: ByteArray): List<CsvTable> = when {
        name.endsWith(".csv", true) -> listOf(CsvTable.parse(textOf(data)))
        data.size >= 16 && String(data, 0, 16, Charsets.ISO_8859_1) == "SQLite format 3\u0000" -> {
            val file = File.createTempFile("mifitness", ".db", context.cacheDir).apply { writeBytes(data) }
            try {
                SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                    val names = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null).use { c ->
                        List(c.count) { c.moveToPosition(it); c.getString(0) }
                    }
                    names.map { table ->
                        db.rawQuery("SELECT * FROM \"${table.replace("\"", "\"\"")}\"", null).use { c ->
                            CsvTable(c.columnNames.toList(), List(c.count) { i ->
                                c.moveToPosition(i)
                                List(c.columnCount) { runCatching { c.getString(it) }.getOrNull().orEmpty() }
                            })
                        }
                    }
                }
            } finally {
                file.delete()
            }
        }
        else -> emptyList()
    }

    private fun epoch(local: String): Long =
        LocalDateTime.parse(local.replace(' ', 'T').let { if (it.length == 16) "$it:00" else it })
            .atZone(ZoneId.systemDefault()).toEpochSecond()
}
