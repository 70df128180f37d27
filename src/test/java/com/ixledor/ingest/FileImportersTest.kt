/*
 * Runs each file importer through its UI-level entry point against an AppViewModel built on the
 * application, then reads the stored rows back through that view model's DAO. Inputs are written
 * into a TemporaryFolder as plain files or as ZIPs built by zip, and handed over as file Uris.
 * Each test checks the summary's row count and a few derived values, such as unit conversions,
 * zone shifts, durations, per-day totals and grouping. Several tests also check that an
 * unrecognised or empty file yields zero rows.
 */
package com.ixledor.ingest

import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.ixledor.NoopApplication
import com.ixledor.data.WhoopDao
import com.ixledor.ui.ActivityFileImport
import com.ixledor.ui.AppViewModel
import com.ixledor.ui.AppleHealthImport
import com.ixledor.ui.LiftingImport
import com.ixledor.ui.nutritionImportTask
import com.ixledor.ui.runLabBookCsvImport
import com.ixledor.ui.wearableImportTask
import com.ixledor.ui.whoopImportTask
import com.ixledor.ui.xiaomiImportTask
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class FileImportersTest {
    /**
     * JUnit creates and deletes the folder around each test, so files from one test do not leak
     * into another.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val ctx = ApplicationProvider.getApplicationContext<NoopApplication>()
    private val vm by lazy { AppViewModel(ctx) }
    /**
     * A getter, so each use goes through vm.repo, which also creates the lazy view model on first
     * use.
     */
    private val dao get() = vm.repo.dao

    private fun file(name: String, text: String): Uri = Uri.fromFile(File(tmp.root, name).apply { writeText(text) })

    private fun zip(name: String, vararg entries: Pair<String, String>): Uri {
        val f = File(tmp.root, name)
        ZipOutputStream(f.outputStream()).use { z ->
            for ((n, t) in entries) { z.putNextEntry(ZipEntry(n)); z.write(t.toByteArray()); z.closeEntry() }
        }
        return Uri.fromFile(f)
    }

    @Test
    fun whoopExportZipStoresDaysSleepsAndWorkouts() = runBlocking {
        val uri = zip(
            "my_whoop_data.zip",
            "physiological_cycles.csv" to "Cycle start time,Cycle end time,Cycle timezone,Recovery score %,Resting heart rate (bpm),Heart rate variability (ms),Day Strain,Asleep duration (min),Sleep efficiency %\n" +
                "2024-03-01 07:00:00,2024-03-02 07:00:00,UTC+01:00,64,52,71,12.5,430,91\n",
            "sleeps.csv" to "Cycle start time,Cycle timezone,Sleep onset,Wake onset,Sleep efficiency %\n" +
                "2024-03-01 07:00:00,UTC+01:00,2024-02-29 23:30:00,2024-03-01 07:00:00,91\n",
            "workouts.csv" to "Cycle start time,Cycle timezone,Workout start time,Workout end time,Activity name,Activity Strain,Energy burned (cal),Max HR (bpm),Average HR (bpm),Distance (meters)\n" +
                "2024-03-01 07:00:00,UTC+01:00,2024-03-01 18:00:00,2024-03-01 18:45:00,Running,11.2,520,176,151,8000\n",
        )
        // Three rows: one cycle, one sleep and one workout, one from each CSV.
        val s = whoopImportTask(ctx, uri, vm)
        assertEquals(3, s.totalRows)
        val day = dao.days(WhoopCsvImporter.SOURCE).single()
        // The 91 in "Sleep efficiency %" is stored as the fraction 0.91.
        assertEquals("2024-03-01", day.day); assertEquals(64.0, day.recovery!!, 0.0); assertEquals(0.91, day.efficiency!!, 1e-9)
        val sleep = dao.sleepSessions(WhoopCsvImporter.SOURCE, 0, Long.MAX_VALUE, 10).single()
        // 23:30 at +01:00 is 22:30 UTC.
        assertEquals(1709245800L, sleep.startTs)
        val w = dao.workouts(WhoopCsvImporter.SOURCE, 0, Long.MAX_VALUE, 10).single()
        // The activity name is stored lowercased, and 18:00 to 18:45 gives 2700 s.
        assertEquals("running", w.sport); assertEquals(2700.0, w.durationS!!, 0.0); assertEquals(151, w.avgHr)
        // A file that is neither a WHOOP CSV nor a ZIP of them reports it.
        val bad = whoopImportTask(ctx, file("notes.csv", "a,b\n1,2\n"), vm)
        assertEquals(0, bad.totalRows)
    }

    @Test
    fun appleHealthExportStoresDailyTotalsSamplesSleepAndWorkouts() = runBlocking {
        val xml = """<?xml version="1.0" encoding="UTF-8"?>
<HealthData>
 <Record type="HKQuantityTypeIdentifierStepCount" unit="count" startDate="2024-03-01 09:00:00 +0000" endDate="2024-03-01 09:10:00 +0000" value="1200"/>
 <Record type="HKQuantityTypeIdentifierStepCount" unit="count" startDate="2024-03-01 17:00:00 +0000" endDate="2024-03-01 17:10:00 +0000" value="800"/>
 <Record type="HKQuantityTypeIdentifierHeartRate" unit="count/min" startDate="2024-03-01 09:05:00 +0000" endDate="2024-03-01 09:05:00 +0000" value="98"/>
 <Record type="HKQuantityTypeIdentifierBodyMass" unit="lb" startDate="2024-03-01 07:00:00 +0000" endDate="2024-03-01 07:00:00 +0000" value="176.37"/>
 <Record type="HKCategoryTypeIdentifierSleepAnalysis" startDate="2024-03-01 00:00:00 +0000" endDate="2024-03-01 02:00:00 +0000" value="HKCategoryValueSleepAnalysisAsleepCore"/>
 <Record type="HKCategoryTypeIdentifierSleepAnalysis" startDate="2024-03-01 02:00:00 +0000" endDate="2024-03-01 03:00:00 +0000" value="HKCategoryValueSleepAnalysisAsleepDeep"/>
 <Record type="HKCategoryTypeIdentifierSleepAnalysis" startDate="2024-03-01 03:00:00 +0000" endDate="2024-03-01 03:30:00 +0000" value="HKCategoryValueSleepAnalysisAwake"/>
 <Workout workoutActivityType="HKWorkoutActivityTypeCycling" totalDistance="20" totalDistanceUnit="km" totalEnergyBurned="400" startDate="2024-03-01 12:00:00 +0000" endDate="2024-03-01 13:00:00 +0000"/>
</HealthData>"""
        // The XML sits at apple_health_export/export.xml inside the archive.
        val s = AppleHealthImport(ctx, zip("export.zip", "apple_health_export/export.xml" to xml), vm).run()
        assertTrue(s.message, s.totalRows > 0)
        val daily = dao.appleDaily(AppleHealthImporter.SOURCE, "2024-03-01", "2024-03-01").single()
        // The two step records are summed per day, 1200 + 800 = 2000, and 176.37 lb is converted
        // to about 80 kg (176.37 × 0.4536 ≈ 80.0).
        assertEquals(2000, daily.steps); assertEquals(80.0, daily.weightKg!!, 0.01)
        assertEquals(1, dao.hrSamples(AppleHealthImporter.SOURCE, 0, Long.MAX_VALUE, 10).size)
        val sleep = dao.sleepSessions(AppleHealthImporter.SOURCE, 0, Long.MAX_VALUE, 10).single()
        // The core, deep and awake records run back to back from 00:00 to 03:30, so they form one
        // session of 3.5 h, the awake part included.
        assertEquals(3.5 * 3600, (sleep.endTs - sleep.startTs).toDouble(), 0.0)
        // totalDistance 20 with unit km is stored as 20000 m.
        assertEquals(20000.0, dao.workouts(AppleHealthImporter.SOURCE, 0, Long.MAX_VALUE, 10).single().distanceM!!, 0.0)
    }

    @Test
    fun anAppleHealthNapLeavesTheNightAsTheDaysSleep() = runBlocking {
        // Written in this machine's zone, so the night and the nap end on one local day.
        fun at(h: Int) = java.time.LocalDateTime.of(2024, 3, 1, h, 0).atZone(java.time.ZoneId.systemDefault())
            .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss Z"))
        fun sleep(from: Int, to: Int) =
            """ <Record type="HKCategoryTypeIdentifierSleepAnalysis" startDate="${at(from)}" endDate="${at(to)}" value="HKCategoryValueSleepAnalysisAsleepCore"/>"""
        // A night from 01:00 to 07:00 and a nap from 14:00 to 15:00 on the same day.
        val xml = "<HealthData>\n${sleep(1, 7)}\n${sleep(14, 15)}\n</HealthData>"
        AppleHealthImport(ctx, zip("export.zip", "apple_health_export/export.xml" to xml), vm).run()
        assertEquals(2, dao.sleepSessions(AppleHealthImporter.SOURCE, 0, Long.MAX_VALUE, 10).size)
        // Both sessions are stored, but the day's total is 360 min, the six-hour night only,
        // without the nap.
        assertEquals(360.0, dao.days(AppleHealthImporter.SOURCE).single().totalSleepMin!!, 0.0)
    }

    @Test
    fun fitbitAndGarminExportsStoreDaysAndSleeps() = runBlocking {
        val fitbit = zip(
            "takeout.zip",
            "Takeout/Fitbit/Global Export Data/steps-2024-03-01.json" to
                """[{"dateTime":"03/01/24 10:00:00","value":"500"},{"dateTime":"03/01/24 11:00:00","value":"700"}]""",
            "Takeout/Fitbit/Global Export Data/sleep-2024-03-01.json" to
                """[{"dateOfSleep":"2024-03-02","startTime":"2024-03-01T23:00:00.000","endTime":"2024-03-02T07:00:00.000","minutesAsleep":440,"efficiency":92,"mainSleep":true,"levels":{"summary":{"deep":{"minutes":80}}}}]""",
        )
        val f = wearableImportTask(ctx, fitbit, vm)
        // The source is worked out from the archive's content, here the Takeout/Fitbit paths.
        assertEquals("fitbit", f.source)
        // The step entries at 10:00 and 11:00 on 03/01/24 are summed: 500 + 700 = 1200.
        assertEquals(1200, dao.days("fitbit").single { it.day == "2024-03-01" }.steps)
        // The sleep is filed under dateOfSleep 2024-03-02, not its start day, and takes
        // minutesAsleep 440.
        assertEquals(440.0, dao.days("fitbit").single { it.day == "2024-03-02" }.totalSleepMin!!, 0.0)
        assertEquals(1, dao.sleepSessions("fitbit", 0, Long.MAX_VALUE, 10).size)

        val garmin = zip(
            "garmin.zip",
            "DI_CONNECT/DI-Connect-Aggregator/UDSFile_2024-03-01.json" to
                """[{"calendarDate":"2024-03-01","totalSteps":9000,"activeKilocalories":450,"restingHeartRate":50}]""",
            "DI_CONNECT/DI-Connect-Wellness/2024_sleepData.json" to
                """[{"calendarDate":"2024-03-02","sleepStartTimestampGMT":"2024-03-01T22:00:00.0","sleepEndTimestampGMT":"2024-03-02T06:00:00.0","deepSleepSeconds":3600,"lightSleepSeconds":18000,"remSleepSeconds":5400}]""",
        )
        wearableImportTask(ctx, garmin, vm)
        assertEquals(50, dao.days("garmin").single { it.day == "2024-03-01" }.restingHr)
        // Deep, light and REM add up to 3600 + 18000 + 5400 = 27000 s = 450 min, filed under
        // calendarDate 2024-03-02.
        assertEquals(450.0, dao.days("garmin").single { it.day == "2024-03-02" }.totalSleepMin!!, 0.0)
        // The start time is read from sleepStartTimestampGMT as UTC.
        assertEquals(1709330400L, dao.sleepSessions("garmin", 0, Long.MAX_VALUE, 10).single().startTs)
        // A JSON file of no known export is refused.
        assertEquals(0, wearableImportTask(ctx, file("x.json", "[1,2]"), vm).totalRows)
    }

    @Test
    fun miFitnessDatabaseImportsItsTables() = runBlocking {
        val db = File(tmp.root, "mifitness.db")
        // A Mi Fitness-style SQLite file with a daily ACTIVITY table and a HEARTRATE_AUTO table of
        // timed samples.
        android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(db, null).use {
            it.execSQL("CREATE TABLE ACTIVITY (date TEXT, steps INTEGER, calories REAL)")
            it.execSQL("INSERT INTO ACTIVITY VALUES ('2024-03-01', 8000, 320.5)")
            it.execSQL("CREATE TABLE HEARTRATE_AUTO (date TEXT, time TEXT, heartRate INTEGER)")
            it.execSQL("INSERT INTO HEARTRATE_AUTO VALUES ('2024-03-01', '08:00', 61), ('2024-03-01', '08:10', 64)")
        }
        val s = xiaomiImportTask(ctx, Uri.fromFile(db), vm)
        // 3 rows: one activity day plus two heart-rate samples.
        assertEquals(s.message, 3, s.totalRows)
        assertEquals(8000, dao.days(XiaomiBandImporter.SOURCE).single().steps)
        assertEquals(2, dao.hrSamples(XiaomiBandImporter.SOURCE, 0, Long.MAX_VALUE, 10).size)
    }

    @Test
    fun gpxFileBecomesAWorkoutWithRouteHeartRateAndDistance() = runBlocking {
        val gpx = """<?xml version="1.0"?>
<gpx xmlns="http://www.topografix.com/GPX/1/1" xmlns:gpxtpx="http://www.garmin.com/xmlschemas/TrackPointExtension/v1">
 <trk><type>running</type><trkseg>
  <trkpt lat="52.0000" lon="4.0000"><time>2024-03-01T08:00:00Z</time><extensions><gpxtpx:TrackPointExtension><gpxtpx:hr>120</gpxtpx:hr></gpxtpx:TrackPointExtension></extensions></trkpt>
  <trkpt lat="52.0090" lon="4.0000"><time>2024-03-01T08:05:00Z</time><extensions><gpxtpx:TrackPointExtension><gpxtpx:hr>140</gpxtpx:hr></gpxtpx:TrackPointExtension></extensions></trkpt>
 </trkseg></trk>
</gpx>"""
        val s = ActivityFileImport(ctx, file("run.gpx", gpx), vm).run()
        assertEquals(3, s.totalRows)
        val w = dao.workouts(ActivityFileImporter.SOURCE, 0, Long.MAX_VALUE, 10).single()
        // 08:00:00 to 08:05:00 gives 300 s; the heart rates 120 and 140 give an average of 130 and
        // a maximum of 140.
        assertEquals("running", w.sport); assertEquals(300.0, w.durationS!!, 0.0)
        assertEquals(130, w.avgHr); assertEquals(140, w.maxHr)
        // The points differ by 0.009° of latitude, about 1000 m at roughly 111 km per degree; the
        // tolerance is 5 m.
        assertEquals(1000.0, w.distanceM!!, 5.0)
        assertNotNull(w.routePolyline)
        // A GPX file without a track stores no workout.
        assertEquals(0, ActivityFileImport(ctx, file("empty.gpx", "<gpx></gpx>"), vm).run().totalRows)
    }

    @Test
    fun liftingNutritionAndLabCsvsAreStored() = runBlocking {
        val lift = file(
            "strong.csv",
            "Date,Workout Name,Duration,Exercise Name,Set Order,Weight,Reps\n" +
                "2024-03-01 18:00:00,Push,1h 5m,Bench Press,1,80,5\n2024-03-01 18:00:00,Push,1h 5m,Bench Press,2,80,5\n" +
                "2024-03-03 18:00:00,Pull,45m,Deadlift,1,140,3\n",
        )
        // Three set rows become 2 workouts: the two Push sets share a date and name, and Pull
        // stands alone.
        assertEquals(2, LiftingImport(ctx, lift, vm).run().totalRows)
        val push = dao.workouts(LiftingImporter.SOURCE, 0, Long.MAX_VALUE, 10).first()
        // "1h 5m" parses to 3600 + 300 = 3900 s.
        assertEquals(3900.0, push.durationS!!, 0.0)
        // Volume is summed over sets as weight × reps: 2 × 80 × 5 = 800.
        assertTrue(push.notes!!, push.notes!!.contains("volume 800"))

        // A Liftosaur JSON export: its history records, one a workout.
        val liftosaur = file("liftosaur.json", """{"storage":{"history":[{"date":"2024-03-05T18:00:00.000Z","startTime":1709661600000,
            "endTime":1709665200000,"dayName":"Legs","entries":[{"exercise":{"id":"squat"},"sets":[{"reps":5,"completedReps":5,
            "weight":{"value":100,"unit":"kg"}},{"reps":5,"completedReps":4,"weight":{"value":100,"unit":"kg"}}]}]}]}}""")
        assertEquals(1, LiftingImport(ctx, liftosaur, vm).run().totalRows)
        // startTime 1709661600000 ms is stored as 1709661600 s, so a range of just that second
        // finds it.
        val legs = dao.workouts(LiftingImporter.SOURCE, 1709661600L, 1709661600L, 10).single()
        // endTime − startTime is 3_600_000 ms, which is 3600 s.
        assertEquals(3600.0, legs.durationS!!, 0.0)
        // Volume uses completedReps rather than reps: 100 × 5 + 100 × 4 = 900.
        assertTrue(legs.notes!!, legs.notes!!.contains("squat") && legs.notes!!.contains("volume 900"))

        val food = file(
            "food.csv",
            "Date,Meal,Calories,Protein (g),Weight\n2024-03-01,Breakfast,500,30,\n2024-03-01,Dinner,900,45,81.5\n",
        )
        val n = nutritionImportTask(ctx, food, vm)
        // Both meals fall on one date, giving 1 day, and only the dinner row has a Weight, giving
        // 1 weigh-in.
        assertTrue(n.message, n.message.contains("1 days") && n.message.contains("1 weigh-ins"))
        // The day's calories are summed into the kcalIn series: 500 + 900 = 1400.
        assertEquals(1400.0, dao.metricSeries(NutritionCsvImporter.SOURCE, "kcalIn", "2024-03-01", "2024-03-01").single().value, 0.0)

        val lab = file("labs.csv", "Date,Marker,Value,Unit,Reference\n2024-02-20,LDL Cholesterol,2.9,mmol/L,<3.0\n2024-02-20,Blood group,A+,,\n")
        val labSummary = mutableStateOf<String?>(null)
        val labFailed = mutableStateOf(false)
        // The lab import reports through Compose state: labSummary receives the message text and
        // labFailed the failure flag.
        suspend fun importLab(uri: Uri) = runLabBookCsvImport(vm, ctx, uri, labSummary, labFailed, mutableStateOf(true), mutableStateOf(0))
        importLab(lab)
        // The non-numeric "Blood group" row does not fail the import.
        assertFalse(labFailed.value)
        // The marker name "LDL Cholesterol" is stored under the key ldl_cholesterol for
        // LAB_BOOK_SOURCE_ID.
        assertEquals(2.9, dao.metricSeries(WhoopDao.LAB_BOOK_SOURCE_ID, "ldl_cholesterol", "2024-02-20", "2024-02-20").single().value, 0.0)
        // A row without a date is an error, not a silent skip.
        importLab(file("bad.csv", "Date,Marker,Value\nsoon,LDL,3\n"))
        // The header counts as row 1, so the first data row, with the date "soon", is reported as
        // Row 2.
        assertEquals("Row 2: no valid date" to true, labSummary.value to labFailed.value)
    }
}
