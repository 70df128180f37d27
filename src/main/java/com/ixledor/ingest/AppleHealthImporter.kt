/*
 * Reads an Apple Health export in one pass of an XML pull parser and stores it under the
 * apple-health source. Each element with a startDate is routed by its name. Record values sum
 * into, or overwrite, a per-day accumulator keyed by the record's own local day, and heart-rate
 * readings also become samples. Sleep-analysis records are gathered as stage samples, and Workout
 * elements become workout rows. After parsing, the stages are chained into nights, and each day's
 * longest sleep joins that day's metrics before everything is written through the DAO.
 */
package com.ixledor.ingest

import android.content.Context
import android.net.Uri
import android.util.Xml
import com.ixledor.analytics.AnalyticsEngine
import com.ixledor.analytics.StageSegment
import com.ixledor.data.AppleDaily
import com.ixledor.data.DailyMetric
import com.ixledor.data.HrSample
import com.ixledor.data.ImportSummary
import com.ixledor.data.SleepSession
import com.ixledor.data.WhoopRepository
import com.ixledor.data.WorkoutRow
import org.xmlpull.v1.XmlPullParser
import java.time.Instant
import java.time.ZoneOffset

/**
 * Imports an Apple Health export (export.zip or its export.xml) as the `apple-health` source:
 * daily totals, heart-rate samples, sleeps from the sleep-analysis stages, and workouts.
 */
object AppleHealthImporter {
    const val SOURCE = "apple-health"
    /**
     * This equals Int.MAX_VALUE, the largest size a ByteArray can hold.
     */
    private const val FILE_CAP = 2L * 1024 * 1024 * 1024 - 1
    /**
     * Quantity record types carry this prefix, which is stripped before matching.
     */
    private const val Q = "HKQuantityTypeIdentifier"

    /**
     * Holds plain sums for the additive types, a running sum, count and max for heart rate, and
     * the last value read for each single reading.
     */
    private class Day {
        var steps = 0.0; var active = 0.0; var basal = 0.0
        var hrSum = 0.0; var hrN = 0; var hrMax = 0
        var rhr: Double? = null; var walkingHr: Double? = null; var sdnn: Double? = null
        var spo2: Double? = null; var resp: Double? = null; var vo2max: Double? = null; var weightKg: Double? = null
    }

    /**
     * One sleep-analysis record with its stage and its bounds in epoch seconds.
     */
    private class StageSample(val start: Long, val end: Long, val stage: SleepStage)

    suspend fun importExport(context: Context, uri: Uri, repo: WhoopRepository): ImportSummary {
        val bytes = context.readUri(uri, FILE_CAP)
        val xml = if (bytes.isZip()) {
            // From a zip, the first entry whose name ends in export.xml is parsed. A plain file is
            // taken as the XML itself.
            unzipCapped(bytes, FILE_CAP).entries.firstOrNull { it.key.endsWith("export.xml") }?.value
                ?: return ImportSummary.failure("Apple Health", "No export.xml in the archive")
        } else bytes
        val days = HashMap<String, Day>()
        val hr = ArrayList<HrSample>()
        val stages = ArrayList<StageSample>()
        val workouts = ArrayList<WorkoutRow>()
        val p = Xml.newPullParser()
        p.setInput(SanitizingInputStream(xml.inputStream()), "UTF-8")
        while (p.next() != XmlPullParser.END_DOCUMENT) {
            if (p.eventType != XmlPullParser.START_TAG) continue
            // Only elements with a parseable startDate count. A missing endDate makes the element
            // end where it starts.
            val start = p.getAttributeValue(null, "startDate")?.let(HealthDate::parse) ?: continue
            val end = p.getAttributeValue(null, "endDate")?.let(HealthDate::parse) ?: start
            val s = start.epoch.toLong(); val e = end.epoch.toLong()
            when (p.name) {
                "Record" -> {
                    val type = p.getAttributeValue(null, "type") ?: continue
                    if (type == "HKCategoryTypeIdentifierSleepAnalysis") {
                        // Sleep stages get no day bucket here; they are grouped into nights after
                        // parsing.
                        stages += StageSample(s, e, SleepStage.from(p.getAttributeValue(null, "value").orEmpty()))
                        continue
                    }
                    // A non-numeric value skips the record. Every numeric one creates its day
                    // bucket, even when its type matches nothing below.
                    val v = p.getAttributeValue(null, "value")?.toDoubleOrNull() ?: continue
                    // The day is the record's local day in its own offset, not in the phone's
                    // zone.
                    val d = days.getOrPut(dayOf(start)) { Day() }
                    // Repeated single readings overwrite each other, so the last in file order
                    // wins. A weight in lb converts to kg, so 150 lb gives about 68.04 kg.
                    when (type.removePrefix(Q)) {
                        "StepCount" -> d.steps += v
                        "ActiveEnergyBurned" -> d.active += v
                        "BasalEnergyBurned" -> d.basal += v
                        "HeartRate" -> {
                            // Each reading also becomes a sample at its start second, with the bpm
                            // truncated to an integer.
                            d.hrSum += v; d.hrN++; d.hrMax = maxOf(d.hrMax, v.toInt())
                            hr += HrSample(SOURCE, s, v.toInt())
                        }
                        "RestingHeartRate" -> d.rhr = v
                        "WalkingHeartRateAverage" -> d.walkingHr = v
                        "HeartRateVariabilitySDNN" -> d.sdnn = v
                        // Apple stores saturation as a fraction.
                        "OxygenSaturation" -> d.spo2 = if (v <= 1.0) v * 100 else v
                        "RespiratoryRate" -> d.resp = v
                        "VO2Max" -> d.vo2max = v
                        "BodyMass" -> d.weightKg = if (p.getAttributeValue(null, "unit") == "lb") v * 0.45359237 else v
                    }
                }
                "Workout" -> {
                    // Distance converts mi and km to metres, so 3.1 mi gives about 4989 m; other
                    // units are kept as given. The sport drops the HKWorkoutActivityType prefix
                    // and is lowercased, so Running becomes running, and a missing type becomes
                    // other.
                    val kcal = p.getAttributeValue(null, "totalEnergyBurned")?.toDoubleOrNull()
                    val dist = p.getAttributeValue(null, "totalDistance")?.toDoubleOrNull()
                    val distUnit = p.getAttributeValue(null, "totalDistanceUnit")
                    workouts += WorkoutRow(
                        deviceId = SOURCE, startTs = s, endTs = e,
                        sport = p.getAttributeValue(null, "workoutActivityType").orEmpty()
                            .removePrefix("HKWorkoutActivityType").lowercase().ifEmpty { "other" },
                        source = SOURCE, durationS = (e - s).toDouble(), energyKcal = kcal,
                        distanceM = dist?.let { if (distUnit == "mi") it * 1609.344 else if (distUnit == "km") it * 1000 else it },
                    )
                }
            }
        }
        val sleeps = sleepsOf(stages)
        // A day with a nap keeps its longest sleep as the day's sleep.
        val rollups = sleeps.groupBy({ dayOf(it.first.endTs) }, { it.second }).mapValues { (_, rs) -> rs.maxBy { it.totalSleepMin ?: 0.0 } }
        /**
         * These are the days with records plus the days with a sleep. A day can have either one
         * without the other.
         */
        val keys = (days.keys + rollups.keys).sorted()
        /**
         * An export with no records, sleeps or workouts fails instead of writing nothing.
         */
        if (keys.isEmpty() && workouts.isEmpty()) return ImportSummary.failure("Apple Health", "No health records found")
        val dao = repo.dao
        /**
         * Apple daily rows exist only for days with records, and zero sums are stored as null.
         */
        dao.upsertAppleDaily(days.map { (day, d) ->
            AppleDaily(
                SOURCE, day, steps = d.steps.toInt().takeIf { it > 0 }, activeKcal = d.active.takeIf { it > 0 },
                basalKcal = d.basal.takeIf { it > 0 }, vo2max = d.vo2max,
                avgHr = if (d.hrN > 0) (d.hrSum / d.hrN).toInt() else null, maxHr = d.hrMax.takeIf { it > 0 },
                walkingHr = d.walkingHr?.toInt(), weightKg = d.weightKg,
            )
        })
        /**
         * efficiencyPct is a percentage, so 87.5 stores 0.875. A day without a sleep leaves its
         * sleep fields null.
         */
        dao.upsertDailyMetrics(keys.map { day ->
            val d = days[day]; val r = rollups[day]
            DailyMetric(
                SOURCE, day, totalSleepMin = r?.totalSleepMin, efficiency = r?.efficiencyPct?.div(100.0),
                deepMin = r?.deepMin, remMin = r?.remMin, lightMin = r?.lightMin,
                restingHr = d?.rhr?.toInt(), avgSdnn = d?.sdnn, spo2Pct = d?.spo2, respRateBpm = d?.resp,
                steps = d?.steps?.toInt()?.takeIf { it > 0 }, activeKcalEst = d?.active?.takeIf { it > 0 },
            )
        })
        dao.insertHr(hr)
        dao.upsertSleepSessions(sleeps.map { it.first })
        dao.upsertWorkouts(workouts)
        /**
         * The count adds days, sleeps, workouts and heart-rate samples.
         */
        return ImportSummary(
            "Apple Health", keys.size + sleeps.size + workouts.size + hr.size,
            "Imported ${keys.size} days, ${sleeps.size} sleeps, ${workouts.size} workouts and ${hr.size} heart-rate samples",
        )
    }

    /**
     * Uses the offset written with the date, so a record at 23:30 with offset -05:00 stays on its
     * own local day.
     */
    private fun dayOf(d: HealthDate): String =
        Instant.ofEpochSecond(d.epoch.toLong()).atOffset(ZoneOffset.ofTotalSeconds(d.offsetMin * 60)).toLocalDate().toString()

    /**
     * Sleeps carry only epoch seconds, so their day follows the phone's current zone.
     */
    private fun dayOf(ts: Long): String = Instant.ofEpochSecond(ts).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString()

    /** Stage samples chained into nights (gaps under an hour), each with its stage minutes. */
    private fun sleepsOf(samples: List<StageSample>): List<Pair<SleepSession, SleepRollup>> {
        // In-bed and unknown records, and any without a positive length, are dropped. Night spans
        // therefore come only from asleep and awake stages.
        val staged = samples.filter { it.stage != SleepStage.IN_BED && it.stage != SleepStage.UNKNOWN && it.end > it.start }
            .sortedBy { it.start }
        val nights = ArrayList<MutableList<StageSample>>()
        for (s in staged) {
            val last = nights.lastOrNull()
            // A sample joins the current night when it starts less than an hour after that night's
            // latest end, overlaps included. For example, a night ending at 06:00 takes a sample
            // starting at 06:45, but one starting at 07:30 opens a new night.
            if (last != null && s.start - last.maxOf { it.end } < 3600) last += s else nights += mutableListOf(s)
        }
        return nights.map { night ->
            val segs = night.map {
                // Asleep stages other than deep and REM count as light.
                val name = when (it.stage) {
                    SleepStage.ASLEEP_DEEP -> "deep"
                    SleepStage.ASLEEP_REM -> "rem"
                    SleepStage.AWAKE -> "wake"
                    else -> "light"
                }
                StageSegment(it.start, it.end, name)
            }
            fun min(stage: String) = segs.filter { it.stage == stage }.sumOf { (it.end - it.start) / 60.0 }
            // Awake minutes are left out of the asleep total.
            val asleep = min("deep") + min("rem") + min("light")
            // The end is the latest end, not the last sample's end, because samples are sorted
            // only by start.
            val start = night.first().start; val end = night.maxOf { it.end }
            // Efficiency divides asleep minutes by the span in minutes, so 420 asleep over 480
            // gives 87.5. The span is never zero, since every kept sample ends after it starts.
            SleepSession(SOURCE, start, end, AnalyticsEngine.encodeStages(segs)) to SleepRollup(
                totalSleepMin = asleep, deepMin = min("deep"), lightMin = min("light"), remMin = min("rem"),
                awakeMin = min("wake"), efficiencyPct = asleep * 100 / ((end - start) / 60.0),
                avgHrvMs = null, respRateBpm = null, restingHr = null,
            )
        }
    }
}
