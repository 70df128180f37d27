/*
 * Tests HealthConnectImporter and HealthConnectWriter against a HealthConnectStandIn client,
 * installed in init through the importer's sdkStatusOf and clientFactory hooks. The tests fill
 * hc.records and set hc.granted, and the importer and writer read and write through hc. The import
 * test first grants nothing, then grants every category's permissions while selecting only
 * activity and recovery. It then checks per-day values, the workout and the sleep that were
 * derived from the records. The write-back test checks the denied status, then the count of
 * written records, and then that a second write replaces the records instead of adding more.
 */
package com.ixledor.ingest

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.RestingHeartRateRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.units.Energy
import androidx.health.connect.client.units.Mass
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.ixledor.data.DailyMetric
import com.ixledor.data.WhoopDatabase
import com.ixledor.data.WhoopRepository
import com.ixledor.stubs.HealthConnectStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class HealthConnectTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val db = Room.inMemoryDatabaseBuilder(ctx, WhoopDatabase::class.java).allowMainThreadQueries().build()
    private val repo = WhoopRepository(db)
    private val hc = HealthConnectStandIn()

    init {
        // The hooks are assigned on HealthConnectImporter itself, so every import in this class
        // reports the SDK as available and gets the same hc client.
        HealthConnectImporter.sdkStatusOf = { HealthConnectClient.SDK_AVAILABLE }
        HealthConnectImporter.clientFactory = { hc }
    }

    @After fun close() = db.close()

    /**
     * Tags a record with an origin package, so the two step records below differ only in which app
     * wrote them.
     */
    private fun meta(pkg: String) = hc.metadataFrom(pkg)

    @Test
    fun importReadsGrantedCategoriesIntoDaysSleepsAndWorkouts() = runBlocking {
        val utc = ZoneOffset.UTC
        val t0 = Instant.now().truncatedTo(ChronoUnit.DAYS).minus(2, ChronoUnit.DAYS)
        hc.records += listOf(
            StepsRecord(t0.plusSeconds(36_000), utc, t0.plusSeconds(39_600), utc, 4000, meta("com.phone")),
            StepsRecord(t0.plusSeconds(36_000), utc, t0.plusSeconds(39_600), utc, 5000, meta("com.watch")),
            ActiveCaloriesBurnedRecord(t0.plusSeconds(61_200), utc, t0.plusSeconds(64_800), utc, Energy.kilocalories(300.0), meta("com.watch")),
            ExerciseSessionRecord(t0.plusSeconds(61_200), utc, t0.plusSeconds(63_000), utc, meta("com.watch"), ExerciseSessionRecord.EXERCISE_TYPE_RUNNING),
            HeartRateRecord(t0.plusSeconds(61_200), utc, t0.plusSeconds(63_000), utc,
                listOf(HeartRateRecord.Sample(t0.plusSeconds(61_300), 140), HeartRateRecord.Sample(t0.plusSeconds(62_000), 160)), meta("com.watch")),
            SleepSessionRecord(t0.minusSeconds(3_600), utc, t0.plusSeconds(25_200), utc, meta("com.watch"),
                stages = listOf(SleepSessionRecord.Stage(t0.minusSeconds(3_600), t0.plusSeconds(25_200), SleepSessionRecord.STAGE_TYPE_DEEP))),
            RestingHeartRateRecord(t0.plusSeconds(28_800), utc, 55, meta("com.watch")),
            WeightRecord(t0.plusSeconds(28_800), utc, Mass.kilograms(80.0), meta("com.scale")),
        )
        // Nothing granted: the import says so and stores nothing.
        assertEquals(0, HealthConnectImporter.import(ctx, repo, 180.0).totalRows)
        // Body composition is granted but not chosen, so the weight stays out.
        hc.granted = HealthConnectImporter.permissionsFor(HealthConnectImporter.ImportCategory.entries.toSet())
        HealthConnectImporter.saveSelectedCategories(ctx, setOf(HealthConnectImporter.ImportCategory.ACTIVITY, HealthConnectImporter.ImportCategory.RECOVERY))
        val s = HealthConnectImporter.import(ctx, repo, 180.0)
        assertTrue(s.message, s.totalRows >= 3)
        val day = repo.dao.days(HealthConnectImporter.SOURCE).single { it.day == t0.toString().take(10) }
        // Two sources counting the same walk: the larger one is kept, not the sum.
        assertEquals(5000, day.steps); assertEquals(55, day.restingHr); assertEquals(480.0, day.totalSleepMin!!, 0.0)
        // No day from this source has a weight, because the weight record belongs to an unselected
        // category.
        assertEquals(null, repo.dao.appleDaily(HealthConnectImporter.SOURCE, "0000-01-01", "9999-12-31").firstNotNullOfOrNull { it.weightKg })
        val w = repo.dao.workouts(HealthConnectImporter.SOURCE, 0, Long.MAX_VALUE, 10).single()
        // The average of the samples 140 and 160 is 150, and their maximum is 160.
        assertEquals("running", w.sport); assertEquals(150, w.avgHr); assertEquals(160, w.maxHr)
        // Half of the 300 kcal hour falls in the 30-minute run.
        assertEquals(150.0, w.energyKcal!!, 1e-6)
        assertEquals(1, repo.dao.sleepSessions(HealthConnectImporter.SOURCE, 0, Long.MAX_VALUE, 10).size)
        // A successful import records a nonzero last-import time in ctx.
        assertTrue(HealthConnectImporter.getLastImportMillis(ctx) > 0)
    }

    @Test
    fun writeBackPutsStrapMetricsIntoHealthConnectOnceAndReportsDeniedPermission() = runBlocking {
        repo.dao.upsertDailyMetrics(listOf(DailyMetric("my-whoop", "2024-03-01", restingHr = 51, avgHrv = 80.0)))
        val denied = HealthConnectWriter.write(ctx, repo, "my-whoop")
        // hc.granted is still empty here, so the writer reports PERMISSION_DENIED.
        assertEquals("PERMISSION_DENIED", denied.statusCode)
        hc.granted = setOf(HealthPermission.getWritePermission(RestingHeartRateRecord::class),
            HealthPermission.getWritePermission(androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord::class))
        // The single day's restingHr 51 and avgHrv 80.0 become one resting-HR record and one HRV
        // RMSSD record.
        assertEquals(2, HealthConnectWriter.write(ctx, repo, "my-whoop").written)
        // Writing again replaces the records instead of adding copies.
        assertTrue(HealthConnectWriter.write(ctx, repo, "my-whoop").ok)
        assertEquals(listOf(51L), hc.records.filterIsInstance<RestingHeartRateRecord>().map { it.beatsPerMinute })
        // After two writes hc still holds only the two records, with one resting-HR record at 51
        // bpm.
        assertEquals(2, hc.records.size)
    }
}
