/*
 * Reads the export as a zip or as a single JSON file, picks the vendor by file names or content,
 * and runs that vendor's parser to fill an accumulator of per-day values and sleep sessions. The
 * days and sleeps are then ordered with comparators chosen for that vendor and upserted as daily
 * metrics and sleep sessions, with the vendor name as their source.
 */
package com.ixledor.ingest

import android.content.Context
import android.net.Uri
import com.ixledor.data.DailyMetric
import com.ixledor.data.ImportSummary
import com.ixledor.data.SleepSession
import com.ixledor.data.WhoopRepository
import org.json.JSONArray
import org.json.JSONObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * Imports a Fitbit (Takeout), Garmin Connect or Oura data export, each as its own source
 * (`fitbit`, `garmin`, `oura`): daily steps, active kcal, resting HR and sleep.
 */
object WearableExportImporter {
    /**
     * The same cap is passed both to the read and to unzipping.
     */
    private const val FILE_CAP = 500L * 1024 * 1024

    /** One day of an export. */
    class DayAcc(val day: String) {
        /**
         * These fields stay null until a parser sets them, and null passes through to DailyMetric
         * unchanged.
         */
        var steps: Int? = null; var activeKcal: Double? = null; var restingHr: Int? = null
        var sleepMin: Double? = null; var deepMin: Double? = null; var remMin: Double? = null
        var lightMin: Double? = null; var avgHrv: Double? = null
    }

    /** One sleep of an export, epoch seconds. */
    class SleepAcc(val startTs: Long, val endTs: Long, val efficiency: Double? = null)

    /**
     * getOrPut in day gives one DayAcc per date string, so values from several files of one export
     * merge into the same day.
     */
    private class Acc(val source: String) {
        val days = HashMap<String, DayAcc>()
        val sleeps = ArrayList<SleepAcc>()
        fun day(d: String) = days.getOrPut(d) { DayAcc(d) }
    }

    suspend fun importExport(context: Context, uri: Uri, repo: WhoopRepository): ImportSummary {
        val bytes = context.readUri(uri, FILE_CAP)
        // A single file that is not a zip is named after the URI's last segment, with ".json"
        // added if missing, so the JSON filter below keeps it.
        val files = if (bytes.isZip()) unzipCapped(bytes, FILE_CAP) else mapOf((uri.lastPathSegment ?: "export.json").let { if (it.endsWith(".json", true)) it else "$it.json" } to bytes)
        val json = files.filterKeys { it.endsWith(".json", true) }.mapValues { textOf(it.value) }
        val acc = when {
            // Checks run in order and the first match wins: Garmin and Fitbit are found by file
            // names, Oura only by content.
            json.keys.any { it.contains("DI_CONNECT") || it.contains("UDSFile") || it.endsWith("sleepData.json") } -> garmin(json)
            json.keys.any { it.contains("Fitbit", true) || it.substringAfterLast('/').matches(Regex("(steps|sleep|resting_heart_rate)-.*")) } -> fitbit(json)
            json.values.any { it.trimStart().startsWith("{") && (it.contains("\"sleep\"") || it.contains("\"activity\"")) } -> oura(json)
            else -> return ImportSummary.failure("Wearable export", "Not a Fitbit, Garmin or Oura export")
        }
        val (dayOrder, sleepOrder) = when (acc.source) {
            "fitbit" -> FitbitDayComparator() to FitbitSleepStartComparator()
            "garmin" -> GarminDayComparator() to GarminSleepStartComparator()
            else -> OuraDayComparator() to OuraSleepStartComparator()
        }
        val days = acc.days.values.sortedWith(dayOrder)
        val sleeps = acc.sleeps.sortedWith(sleepOrder)
        if (days.isEmpty() && sleeps.isEmpty()) return ImportSummary.failure(acc.source, "No days or sleeps found")
        repo.dao.upsertDailyMetrics(days.map {
            DailyMetric(
                acc.source, it.day, totalSleepMin = it.sleepMin, deepMin = it.deepMin, remMin = it.remMin,
                lightMin = it.lightMin, restingHr = it.restingHr, avgHrv = it.avgHrv, steps = it.steps,
                activeKcalEst = it.activeKcal,
            )
        })
        repo.dao.upsertSleepSessions(sleeps.map { SleepSession(acc.source, it.startTs, it.endTs, efficiency = it.efficiency) })
        return ImportSummary(acc.source, days.size + sleeps.size, "Imported ${days.size} days and ${sleeps.size} sleeps from ${acc.source}")
    }

    /**
     * Matches on the base name after the last slash; a file that is not a JSON array, or an array
     * item that is not an object, adds nothing.
     */
    private fun arrays(json: Map<String, String>, name: (String) -> Boolean): List<JSONObject> =
        json.filterKeys { name(it.substringAfterLast('/')) }.values.flatMap { text ->
            runCatching { JSONArray(text) }.getOrNull()?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it) } }.orEmpty()
        }

    /**
     * Keeps the first 19 characters, the date and time to the second, and reads them in the
     * device's zone.
     */
    private fun local(s: String): Long =
        LocalDateTime.parse(s.take(19)).atZone(ZoneId.systemDefault()).toEpochSecond()

    /**
     * A key that is absent, null or not numeric gives null instead of optDouble's NaN.
     */
    private fun JSONObject.num(key: String): Double? = if (has(key) && !isNull(key)) optDouble(key).takeIf { !it.isNaN() } else null

    private fun fitbit(json: Map<String, String>): Acc {
        val acc = Acc("fitbit")
        // dateTime is parsed as month/day/two-digit-year time, and any other shape throws and ends
        // the import.
        val fmt = DateTimeFormatter.ofPattern("MM/dd/yy HH:mm:ss")
        fun day(o: JSONObject) = LocalDateTime.parse(o.getString("dateTime"), fmt).toLocalDate().toString()
        for (o in arrays(json) { it.startsWith("steps-") }) {
            // Step entries add up per day, so several entries for one date give that day's total.
            val d = acc.day(day(o)); d.steps = (d.steps ?: 0) + o.optInt("value")
        }
        for (o in arrays(json) { it.startsWith("resting_heart_rate-") }) {
            val v = o.optJSONObject("value")?.num("value") ?: continue
            // A resting rate of zero is treated as no reading.
            if (v > 0) acc.day(day(o)).restingHr = v.toInt()
        }
        for (o in arrays(json) { it.startsWith("sleep-") }) {
            // Only main sleeps count, and an entry without the flag is treated as main.
            if (!o.optBoolean("mainSleep", true)) continue
            val s = local(o.getString("startTime")); val e = local(o.getString("endTime"))
            // Efficiency comes as a percentage, so 92 becomes 0.92.
            acc.sleeps += SleepAcc(s, e, o.num("efficiency")?.div(100.0))
            // Without dateOfSleep, the day is the UTC date of the sleep's end.
            val d = acc.day(o.optString("dateOfSleep").ifEmpty { LocalDate.ofEpochDay(e / 86400).toString() })
            // A later main sleep on the same day overwrites these minutes.
            d.sleepMin = o.num("minutesAsleep")
            o.optJSONObject("levels")?.optJSONObject("summary")?.let { sum ->
                d.deepMin = sum.optJSONObject("deep")?.num("minutes")
                d.remMin = sum.optJSONObject("rem")?.num("minutes")
                d.lightMin = sum.optJSONObject("light")?.num("minutes")
            }
        }
        return acc
    }

    private fun garmin(json: Map<String, String>): Acc {
        val acc = Acc("garmin")
        for (o in arrays(json) { it.startsWith("UDSFile") }) {
            // ifEmpty is inline, so continue skips an entry that has no calendarDate.
            val d = acc.day(o.optString("calendarDate").ifEmpty { continue })
            d.steps = o.num("totalSteps")?.toInt()
            d.activeKcal = o.num("activeKilocalories")
            d.restingHr = o.num("restingHeartRate")?.toInt()
        }
        for (o in arrays(json) { it.endsWith("sleepData.json") }) {
            val s = o.optString("sleepStartTimestampGMT").ifEmpty { continue }
            val e = o.optString("sleepEndTimestampGMT").ifEmpty { continue }
            // GMT timestamps are read as UTC, unlike Fitbit's times, which use the device zone.
            val start = LocalDateTime.parse(s.take(19)).toEpochSecond(ZoneOffset.UTC)
            val end = LocalDateTime.parse(e.take(19)).toEpochSecond(ZoneOffset.UTC)
            acc.sleeps += SleepAcc(start, end)
            // The sleep is already recorded, so a missing calendarDate only skips the daily
            // minutes.
            val d = acc.day(o.optString("calendarDate").ifEmpty { continue })
            d.deepMin = o.num("deepSleepSeconds")?.div(60); d.lightMin = o.num("lightSleepSeconds")?.div(60)
            d.remMin = o.num("remSleepSeconds")?.div(60)
            // Stage seconds become minutes (5400 s gives 90), and the total is their sum, for
            // example 90 + 240 + 100 = 430; it is null when no stage is present.
            d.sleepMin = listOfNotNull(d.deepMin, d.lightMin, d.remMin).takeIf { it.isNotEmpty() }?.sum()
        }
        return acc
    }

    private fun oura(json: Map<String, String>): Acc {
        val acc = Acc("oura")
        for (text in json.values) {
            // Every JSON file is tried as an object, and any that doesn't parse is skipped.
            val root = runCatching { JSONObject(text) }.getOrNull() ?: continue
            root.optJSONArray("activity")?.let { a ->
                for (i in 0 until a.length()) {
                    val o = a.getJSONObject(i)
                    val d = acc.day(o.optString("summary_date").ifEmpty { continue })
                    d.steps = o.num("steps")?.toInt(); d.activeKcal = o.num("cal_active")
                }
            }
            root.optJSONArray("sleep")?.let { a ->
                for (i in 0 until a.length()) {
                    val o = a.getJSONObject(i)
                    val start = o.optString("bedtime_start").ifEmpty { continue }
                    val end = o.optString("bedtime_end").ifEmpty { continue }
                    // Bedtimes carry their own offset, so OffsetDateTime turns them into epoch
                    // seconds without using the device zone.
                    acc.sleeps += SleepAcc(
                        java.time.OffsetDateTime.parse(start).toEpochSecond(),
                        java.time.OffsetDateTime.parse(end).toEpochSecond(),
                        o.num("efficiency")?.div(100.0),
                    )
                    val d = acc.day(o.optString("summary_date").ifEmpty { continue })
                    // Durations come in seconds and become minutes; the lowest HR is stored as
                    // resting HR and rmssd as average HRV.
                    d.sleepMin = o.num("total")?.div(60); d.deepMin = o.num("deep")?.div(60)
                    d.remMin = o.num("rem")?.div(60); d.lightMin = o.num("light")?.div(60)
                    d.restingHr = o.num("hr_lowest")?.toInt(); d.avgHrv = o.num("rmssd")
                }
            }
        }
        return acc
    }
}
