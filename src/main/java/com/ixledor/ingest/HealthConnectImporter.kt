/*
 * Pulls a window of Health Connect records into the health-connect source as daily metrics, daily
 * totals, keyed series, sleeps and workouts. import reads each selected and granted type through a
 * paging reader and hands every record to a per-type handler. Most handlers fill day accumulators
 * keyed by local day. Calories records also become KcalIndex lookups, so each workout can then
 * take its energy, distance and heart rate from records overlapping its window. The category
 * choice and last import time share one private preferences file, and writing that time is what
 * observeImports reacts to.
 */
package com.ixledor.ingest

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.LeanBodyMassRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.RespiratoryRateRecord
import androidx.health.connect.client.records.RestingHeartRateRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.records.Vo2MaxRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import com.ixledor.analytics.AnalyticsEngine
import com.ixledor.analytics.StageSegment
import com.ixledor.data.AppleDaily
import com.ixledor.data.DailyMetric
import com.ixledor.data.ImportSummary
import com.ixledor.data.MetricSeriesRow
import com.ixledor.data.SleepSession
import com.ixledor.data.WhoopRepository
import com.ixledor.data.WorkoutRow
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlin.reflect.KClass

/** The day bucket of [day] in [this], created empty on first use. */
internal fun HashMap<String, HealthConnectImporter.DayAcc>.importBucket(day: String): HealthConnectImporter.DayAcc =
    getOrPut(day) { HealthConnectImporter.DayAcc(day) }

/** The local day (yyyy-MM-dd) of [t], in [off] when the record gives one, else in this zone. */
internal fun ZoneId.importDayOf(t: Instant, off: ZoneOffset?): String =
    HealthConnectImporter.localDayKey(t, off, this)

/**
 * Reads the user's Health Connect history (the categories chosen for import) and stores it as
 * the `health-connect` source: days, sleeps, workouts and the body readings.
 */
object HealthConnectImporter {
    const val SOURCE = "health-connect"
    /** Days of history the first auto-sync pulls. */
    const val HISTORY_BACKFILL_DAYS = 365
    // The import window used when the caller passes no day count.
    private const val DEFAULT_IMPORT_DAYS = 30
    private const val PREFS = "health_connect_import"
    private const val KEY_CATEGORIES = "categories"
    private const val KEY_LAST_IMPORT = "last_import_ms"

    /** The groups of data the user can choose to read. */
    enum class ImportCategory { RECOVERY, ACTIVITY, BODY_COMPOSITION }

    // Maps each category to its record types. Both permissionsFor and import derive from this map,
    // so a type added here is both requested and read.
    private val recordTypes: Map<ImportCategory, List<KClass<out Record>>> = mapOf(
        ImportCategory.RECOVERY to listOf(
            HeartRateRecord::class, RestingHeartRateRecord::class, HeartRateVariabilityRmssdRecord::class,
            SleepSessionRecord::class, OxygenSaturationRecord::class, RespiratoryRateRecord::class,
        ),
        ImportCategory.ACTIVITY to listOf(
            StepsRecord::class, ActiveCaloriesBurnedRecord::class, TotalCaloriesBurnedRecord::class,
            ExerciseSessionRecord::class, DistanceRecord::class, Vo2MaxRecord::class, HydrationRecord::class,
        ),
        ImportCategory.BODY_COMPOSITION to listOf(
            WeightRecord::class, BodyFatRecord::class, LeanBodyMassRecord::class,
        ),
    )

    /** One local day's sums, counts and latest readings while records are read. */
    class DayAcc(val day: String) {
        // Totals are kept per source because phone and watch both report. Daily rows later take
        // the largest source rather than the sum.
        val stepsBySource = HashMap<String, Long>()
        val activeKcalBySource = HashMap<String, Double>()
        val totalKcalBySource = HashMap<String, Double>()
        // Each sum and count pair becomes a mean when written. A zero count means no reading and
        // is stored as null.
        var hrSum = 0L; var hrCount = 0
        var rhrSum = 0L; var rhrCount = 0
        var hrvSum = 0.0; var hrvCount = 0
        var spo2Sum = 0.0; var spo2Count = 0
        var respSum = 0.0; var respCount = 0
        // hasSleep tells a day with zero sleep minutes apart from a day with no session.
        var sleepMin = 0.0; var hasSleep = false
        var exerciseCount = 0
        // Each single reading sits beside a timestamp that starts at Long.MIN_VALUE, below any
        // record time.
        var weightKg: Double? = null; var weightTs = Long.MIN_VALUE
        var bodyFatPct: Double? = null; var bodyFatTs = Long.MIN_VALUE
        var leanMassKg: Double? = null; var leanMassTs = Long.MIN_VALUE
        var vo2max: Double? = null; var vo2maxTs = Long.MIN_VALUE
    }

    /** One calories record, epoch seconds. */
    data class KcalRecord(val startTs: Long, val endTs: Long, val kcal: Double, val source: String)

    /** Calories records by start, for the energy of a time window. */
    class KcalIndex(records: List<KcalRecord>) {
        /**
         * Sorted by start, so kcalIn can stop at the first record that starts at or after the
         * window's end.
         */
        private val sorted = records.sortedBy { it.startTs }

        /** The kcal of the records overlapping [from, to], each prorated by its overlap; null when none does. */
        fun kcalIn(from: Long, to: Long): Double? {
            var sum = 0.0
            var any = false
            for (r in sorted) {
                if (r.startTs >= to) break
                // For example, a 600 kcal record from 10:00 to 11:00 and a window from 10:30 to
                // 12:00 overlap by 1800 of 3600 s, which gives 300 kcal.
                val overlap = minOf(r.endTs, to) - maxOf(r.startTs, from)
                // Records that end before the window, only touch its edge, or have no length are
                // skipped. Skipping zero-length records keeps the division below from ever
                // dividing by zero.
                if (overlap <= 0L || r.endTs <= r.startTs) continue
                sum += r.kcal * overlap / (r.endTs - r.startTs)
                any = true
            }
            // Returning null rather than 0 lets a caller tell no data from zero energy. The
            // workout fallback from active to total calories depends on that.
            return if (any) sum else null
        }
    }

    /** Whether Health Connect is on this device, and its client; tests hand in the in-memory stand-in. */
    var sdkStatusOf: (Context) -> Int = { HealthConnectClient.getSdkStatus(it) }
    // Both are vars so tests can swap them; client and sdkStatus go through them.
    var clientFactory: (Context) -> HealthConnectClient = { HealthConnectClient.getOrCreate(it) }

    fun client(context: Context): HealthConnectClient = clientFactory(context)

    fun sdkStatus(context: Context): Int = sdkStatusOf(context)

    /** The read permissions of [categories]. */
    fun permissionsFor(categories: Set<ImportCategory>): Set<String> =
        categories.flatMap { recordTypes.getValue(it) }.map { HealthPermission.getReadPermission(it) }.toSet()

    // Opens the same file name on every call, so the categories and the last import time share one
    // store.
    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The categories the user chose to read; all of them until a choice is saved. */
    fun selectedCategories(context: Context): Set<ImportCategory> =
        prefs(context).getStringSet(KEY_CATEGORIES, null)
            ?.mapNotNull { n -> ImportCategory.entries.firstOrNull { it.name == n } }?.toSet()
            ?: ImportCategory.entries.toSet()

    // An empty set is stored as such. selectedCategories then returns an empty set rather than all
    // categories, and import fails because no type is left to read.
    fun saveSelectedCategories(context: Context, categories: Set<ImportCategory>) {
        prefs(context).edit().putStringSet(KEY_CATEGORIES, categories.map { it.name }.toSet()).apply()
    }

    /** When the last import finished (epoch ms), 0 before the first. */
    fun getLastImportMillis(context: Context): Long = prefs(context).getLong(KEY_LAST_IMPORT, 0L)

    /** Calls [onImported] (on the main thread) each time an import or a background sync finishes; the result stops it. */
    fun observeImports(context: Context, onImported: () -> Unit): () -> Unit {
        // Fires only for the last-import key, so saving categories does not notify.
        val listener = android.content.SharedPreferences.OnSharedPreferenceChangeListener { _, key -> if (key == KEY_LAST_IMPORT) onImported() }
        prefs(context).registerOnSharedPreferenceChangeListener(listener)
        // The returned closure holds the listener. SharedPreferences keeps listeners only weakly,
        // so the caller must keep the closure to keep receiving calls.
        return { prefs(context).unregisterOnSharedPreferenceChangeListener(listener) }
    }

    // With the record's own offset, the day follows the clock where it was recorded, so 23:30 UTC
    // at offset +02:00 falls on the next day. Without an offset, the given zone decides.
    fun localDayKey(t: Instant, off: ZoneOffset?, zone: ZoneId): String =
        (if (off != null) t.atOffset(off).toLocalDate() else t.atZone(zone).toLocalDate()).toString()

    // These are plain-call forms of the extension functions at the top of the file.
    fun importDayOf(zone: ZoneId, t: Instant, off: ZoneOffset?): String = localDayKey(t, off, zone)

    fun importBucket(acc: HashMap<String, DayAcc>, day: String): DayAcc = acc.importBucket(day)

    // Out-of-bed and both awake types map to wake, and sleeping maps to light. Any other stage
    // type gives null and is left out of both the stage JSON and the asleep minutes.
    private fun stageName(type: Int): String? = when (type) {
        SleepSessionRecord.STAGE_TYPE_DEEP -> "deep"
        SleepSessionRecord.STAGE_TYPE_REM -> "rem"
        SleepSessionRecord.STAGE_TYPE_LIGHT, SleepSessionRecord.STAGE_TYPE_SLEEPING -> "light"
        SleepSessionRecord.STAGE_TYPE_AWAKE, SleepSessionRecord.STAGE_TYPE_AWAKE_IN_BED,
        SleepSessionRecord.STAGE_TYPE_OUT_OF_BED -> "wake"
        else -> null
    }

    /** Minutes of the session's sleeping stages; 0 when it has none. */
    fun asleepMinutes(r: SleepSessionRecord): Double =
        r.stages.filter { stageName(it.stage).let { s -> s != null && s != "wake" } }
            .sumOf { (it.endTime.epochSecond - it.startTime.epochSecond) / 60.0 }

    /** The session's stages as stagesJSON; null when it has none. */
    fun hcStagesJson(r: SleepSessionRecord): String? {
        // Stages without a name are dropped before encoding, so a session holding only unnamed
        // stages gives null.
        val segs = r.stages.mapNotNull { s ->
            stageName(s.stage)?.let { StageSegment(s.startTime.epochSecond, s.endTime.epochSecond, it) }
        }
        return if (segs.isEmpty()) null else AnalyticsEngine.encodeStages(segs)
    }

    /** The session's exercise type as a sport name. */
    fun exerciseName(r: ExerciseSessionRecord): String =
        ExerciseSessionRecord.EXERCISE_TYPE_INT_TO_STRING_MAP[r.exerciseType] ?: "other"

    // Follows page tokens until none is left; an empty token ends the loop just as null does.
    private suspend fun <T : Record> HealthConnectClient.readAll(
        type: KClass<T>, from: Instant, to: Instant,
    ): List<T> {
        val out = ArrayList<T>()
        var token: String? = null
        do {
            val page = readRecords(ReadRecordsRequest(type, TimeRangeFilter.between(from, to), pageToken = token))
            out += page.records
            token = page.pageToken?.takeIf { it.isNotEmpty() }
        } while (token != null)
        return out
    }

    /**
     * Imports the last [importDays] days of the selected categories whose read permission is
     * granted. [heightCm] gives each weighed day its BMI.
     */
    suspend fun import(
        context: Context,
        repo: WhoopRepository,
        heightCm: Double,
        importDays: Int = DEFAULT_IMPORT_DAYS,
    ): ImportSummary {
        val client = client(context)
        // Only types that are both selected and granted are read, so a revoked permission quietly
        // drops its types.
        val granted = client.permissionController.getGrantedPermissions()
        val types = selectedCategories(context).flatMap { recordTypes.getValue(it) }
            .filter { HealthPermission.getReadPermission(it) in granted }.toSet()
        if (types.isEmpty()) return ImportSummary.failure("Health Connect", "No Health Connect read permission granted")
        val to = Instant.now()
        // The default 30 days reaches back 2,592,000 seconds from now.
        val from = to.minusSeconds(importDays * 86_400L)
        // An ungranted type reads as an empty list, so each handler line below can stay
        // unconditional.
        suspend fun <T : Record> read(type: KClass<T>): List<T> =
            if (type in types) client.readAll(type, from, to) else emptyList()

        val zone = ZoneId.systemDefault()
        val acc = HashMap<String, DayAcc>()
        val activeKcal = ArrayList<KcalRecord>()
        val totalKcal = ArrayList<KcalRecord>()
        val workouts = ArrayList<WorkoutRow>()
        val workoutDays = ArrayList<String>()
        val sleeps = ArrayList<Pair<String, SleepSession>>()
        val hydrationMl = HashMap<String, Double>()
        // Heart rate and distance are kept as lists because every workout scans them again below.
        val heartRate = read(HeartRateRecord::class)
        val distances = read(DistanceRecord::class)
        // Each type is read and fully handled before the next read starts. Every handler except
        // the hydration one shares acc.
        heartRate.forEach(HealthConnectHeartRateImport(zone, acc))
        read(RestingHeartRateRecord::class).forEach(HealthConnectRestingHeartRateImport(zone, acc))
        read(HeartRateVariabilityRmssdRecord::class).forEach(ImportHrvHandler(zone, acc))
        read(SleepSessionRecord::class).forEach(ImportSleepHandler(sleeps, zone, acc))
        read(OxygenSaturationRecord::class).forEach(HealthConnectOxygenSaturationImport(zone, acc))
        read(RespiratoryRateRecord::class).forEach(HealthConnectRespiratoryRateImport(zone, acc))
        read(StepsRecord::class).forEach(HealthConnectStepsImport(zone, acc))
        read(ActiveCaloriesBurnedRecord::class).forEach(HealthConnectActiveCaloriesImport(activeKcal, zone, acc))
        read(TotalCaloriesBurnedRecord::class).forEach(HealthConnectTotalCaloriesImport(totalKcal, zone, acc))
        read(ExerciseSessionRecord::class).forEach(HealthConnectExerciseSessionImport(workouts, workoutDays, zone, acc))
        read(Vo2MaxRecord::class).forEach(HealthConnectVo2MaxImport(zone, acc))
        // Hydration goes to its own day map, so a day with only hydration gets a series row but no
        // daily rows.
        read(HydrationRecord::class).forEach(HealthConnectHydrationImport(hydrationMl, zone))
        read(WeightRecord::class).forEach(HealthConnectWeightImport(zone, acc))
        read(BodyFatRecord::class).forEach(HealthConnectBodyFatImport(zone, acc))
        read(LeanBodyMassRecord::class).forEach(HealthConnectLeanBodyMassImport(zone, acc))

        // Each workout takes its energy, distance and heart rate from the records in its window.
        val activeIndex by lazy(ImportActiveIndexProvider(activeKcal))
        // Both indexes are lazy, so an import without workouts never sorts the calories records.
        val totalIndex by lazy(ImportTotalIndexProvider(totalKcal))
        val rows = workouts.map { w ->
            val meters = Ref.DoubleRef()
            // The Ref boxes give the callbacks a mutable total to add to. Zero metres are stored
            // as null below.
            distances.forEach(HealthConnectDistanceOverlap(w.endTs, w.startTs, meters))
            val sum = Ref.LongRef(); val n = Ref.LongRef(); val max = Ref.LongRef()
            // Records overlapping the workout are rebuilt with only the samples inside its closed
            // window. A long record therefore adds just the workout's part to sum, count and max.
            heartRate.filter { it.endTime.epochSecond > w.startTs && it.startTime.epochSecond < w.endTs }
                .map { r ->
                    val inside = r.samples.filter { it.time.epochSecond in w.startTs..w.endTs }
                    HeartRateRecord(r.startTime, r.startZoneOffset, r.endTime, r.endZoneOffset, inside, r.metadata)
                }
                .forEach(HealthConnectHeartRateTotals(sum, n, max))
            // Active calories win, and total calories are used only when no active record overlaps
            // the workout. Average heart rate uses integer division, so 2001 over 14 samples gives
            // 142.
            w.copy(
                energyKcal = activeIndex.kcalIn(w.startTs, w.endTs) ?: totalIndex.kcalIn(w.startTs, w.endTs),
                distanceM = meters.element.takeIf { it > 0.0 },
                avgHr = if (n.element > 0) (sum.element / n.element).toInt() else null,
                maxHr = if (n.element > 0) max.element.toInt() else null,
            )
        }

        // Rows are written in day order, and only for days some handler created.
        val days = acc.values.sortedBy { it.day }
        val dao = repo.dao
        // Resting heart rate is the rounded mean, so readings of 58 and 61 give 59.5 and store 60.
        dao.upsertDailyMetrics(days.map { b ->
            DailyMetric(
                deviceId = SOURCE, day = b.day,
                totalSleepMin = if (b.hasSleep) b.sleepMin else null,
                restingHr = if (b.rhrCount > 0) (b.rhrSum.toDouble() / b.rhrCount).roundToInt() else null,
                avgHrv = if (b.hrvCount > 0) b.hrvSum / b.hrvCount else null,
                exerciseCount = b.exerciseCount.takeIf { it > 0 },
                spo2Pct = if (b.spo2Count > 0) b.spo2Sum / b.spo2Count else null,
                respRateBpm = if (b.respCount > 0) b.respSum / b.respCount else null,
                // Sources overlap (phone and watch count the same walk), so the largest one counts.
                steps = b.stepsBySource.values.maxOrNull()?.toInt(),
                activeKcalEst = b.activeKcalBySource.values.maxOrNull(),
            )
        })
        // Basal is total minus active, floored at zero, so 2400 total and 600 active give 1800.
        // Without a total it stays null. avgHr here truncates, since both sum and count are
        // integers.
        dao.upsertAppleDaily(days.map { b ->
            val active = b.activeKcalBySource.values.maxOrNull()
            val total = b.totalKcalBySource.values.maxOrNull()
            AppleDaily(
                deviceId = SOURCE, day = b.day,
                steps = b.stepsBySource.values.maxOrNull()?.toInt(),
                activeKcal = active,
                basalKcal = if (total != null) (total - (active ?: 0.0)).coerceAtLeast(0.0) else null,
                vo2max = b.vo2max,
                avgHr = if (b.hrCount > 0) (b.hrSum / b.hrCount).toInt() else null,
                weightKg = b.weightKg,
            )
        })
        val series = ArrayList<MetricSeriesRow>()
        for (b in days) {
            b.bodyFatPct?.let { series += MetricSeriesRow(SOURCE, b.day, "bodyFatPct", it) }
            b.leanMassKg?.let { series += MetricSeriesRow(SOURCE, b.day, "leanMassKg", it) }
            val kg = b.weightKg
            // BMI is kg over metres squared, so 70 kg at 175 cm gives 70 / 3.0625 = 22.86. Without
            // a height above zero no BMI row is written.
            if (kg != null && heightCm > 0.0) series += MetricSeriesRow(SOURCE, b.day, "bmi", kg / Math.pow(heightCm / 100.0, 2.0))
        }
        hydrationMl.forEach { (day, ml) -> series += MetricSeriesRow(SOURCE, day, "hydrationMl", ml) }
        dao.upsertMetricSeries(series)
        dao.upsertSleepSessions(sleeps.map { it.second })
        dao.upsertWorkouts(rows)
        // Where a strap or another source already holds the night or the day, its data wins.
        dao.purgeHcShadowedSleepSessions()
        // Both purges run after every upsert, so rows this import just wrote are checked too.
        dao.purgeHcShadowedDailyMetrics()
        // This time is written only when the import gets this far, and it is the change
        // observeImports listens for. Observers therefore hear only of imports that finish.
        prefs(context).edit().putLong(KEY_LAST_IMPORT, System.currentTimeMillis()).apply()
        // The count covers days, workouts and sleeps; series rows are not counted.
        return ImportSummary(
            "Health Connect",
            days.size + rows.size + sleeps.size,
            "Imported ${days.size} days, ${rows.size} workouts and ${sleeps.size} sleeps from Health Connect",
        )
    }
}
