/*
 * Tests how WhoopRepository merges data from several sources and how DeviceRegistry renames a
 * device's history. hrSamplesUnion picks one source per day: the day's owner, else the active
 * device, else whichever source has samples. daysMerged lets imported daily metrics override the
 * strap's values field by field, except where a user-edited sleep session covers that night.
 * mergeSleepRichness chooses between imported and user-edited sessions by overlap.
 * adoptSerialIdentity moves a device's rows to a new id as a whole or not at all. Devices are
 * written as paired rows through pair before data is inserted.
 */
package com.ixledor.data

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WhoopRepositoryUnionTest {
    private val db = Room.inMemoryDatabaseBuilder(
        ApplicationProvider.getApplicationContext<Context>(), WhoopDatabase::class.java,
    ).allowMainThreadQueries().build()
    private val repo = WhoopRepository(db)
    private val registry = DeviceRegistry(repo.dao)

    @After
    fun close() = db.close()

    private val day1 = LocalDate.of(2024, 3, 10)
    private val day2 = day1.plusDays(1)
    private val day3 = day1.plusDays(2)
    /**
     * Noon in the machine's zone, so each sample stays on its local calendar day whatever the zone
     * is.
     */
    private fun noon(d: LocalDate) = d.atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond()

    private suspend fun pair(id: String) = repo.dao.upsertPairedDevice(
        PairedDeviceRow(id, "WHOOP", "4.0", null, null, "GATT", "hr", "paired", 0L, 0L),
    )

    @Test
    fun eachDayOfTheHrUnionComesFromItsOwnerElseTheActiveDevice() = runBlocking {
        pair("strap-a"); pair("strap-b")
        for (d in listOf(day1, day2)) {
            repo.insert(StreamBatch(hr = listOf(HrRow(noon(d), 60), HrRow(noon(d) + 1, 61))), "strap-a")
            repo.insert(StreamBatch(hr = listOf(HrRow(noon(d), 90))), "strap-b")
        }
        repo.insert(StreamBatch(hr = listOf(HrRow(noon(day3), 95))), "strap-b")
        // Ownership is keyed by the ISO date string, here day2's, and names strap-b as that day's
        // source.
        repo.dao.setDayOwner(DayOwnershipRow(day2.toString(), "strap-b"))

        // The window runs from an hour before day1's noon to an hour after day3's, so it covers
        // all three days. Traced: day1 has no owner, so it gives the active strap-a's 60 and 61;
        // day2 gives its owner's 90; day3 gives strap-b's 95, the only sample.
        val hr = repo.hrSamplesUnion("strap-a", noon(day1) - 3600, noon(day3) + 3600, limit = 100)
        // Day 1: the active strap's; day 2: its owner's; day 3: the only source that has it.
        assertEquals(listOf("strap-a", "strap-a", "strap-b", "strap-b"), hr.map { it.deviceId })
        assertEquals(listOf(60, 61, 90, 95), hr.map { it.bpm })
    }

    @Test
    fun anImportedDayWinsUnlessTheUserEditedThatNightsSleep() = runBlocking {
        pair("strap-a"); pair("health-connect")
        repo.insert(StreamBatch(hr = listOf(HrRow(noon(day1), 60))), "strap-a")
        // health-connect has no steps for day2, so the 5000 for day2 comes from the
        // ACTIVITY_FILE_ID row.
        repo.dao.upsertDailyMetrics(listOf(
            DailyMetric("strap-a", day1.toString(), totalSleepMin = 420.0),
            DailyMetric("strap-a", day2.toString(), totalSleepMin = 310.0),
            DailyMetric("health-connect", day1.toString(), totalSleepMin = 400.0),
            DailyMetric("health-connect", day2.toString(), totalSleepMin = 300.0, steps = null),
            DailyMetric(WhoopRepository.ACTIVITY_FILE_ID, day2.toString(), steps = 5000),
        ))
        // Starts 43_200 s before day2's noon, which is local midnight, and ends 14_400 s before
        // it, which is 08:00, so it is the night ending on day2.
        val edited = SleepSession("strap-a", noon(day2) - 43_200, noon(day2) - 14_400, userEdited = true)
        repo.dao.insertSleepSession(edited)

        val days = repo.daysMerged("strap-a")
        // Day1 takes the import's 400 over the strap's 420; day2 keeps the strap's 310 over the
        // import's 300, because that night has a user-edited session.
        assertEquals(listOf(400.0, 310.0), days.map { it.totalSleepMin })
        assertEquals(5000, days[1].steps)

        // The edited night is kept over a richer imported one.
        val imported = SleepSession("health-connect", edited.startTs + 600, edited.endTs, "{}")
        // The imported session starts 600 s later and ends at the same time, so it overlaps the
        // edited one, and only the edited one is returned.
        assertEquals(listOf(edited), WhoopRepository.mergeSleepRichness(listOf(imported), listOf(edited)))
        // A nap logged that afternoon overlaps no imported sleep: the imported night stays beside it.
        val nap = SleepSession("strap-a", noon(day2) + 3600, noon(day2) + 5400, userEdited = true)
        // The nap runs 13:00–13:30 on day2, after the imported 00:10–08:00 night ends, so both are
        // returned with the imported one first.
        assertEquals(listOf(imported, nap), WhoopRepository.mergeSleepRichness(listOf(imported), listOf(nap)))
    }

    @Test
    fun aDayOfSeveralSourcesShowsEachValueOneOfThemHas() = runBlocking {
        pair("strap-a")
        repo.insert(StreamBatch(hr = listOf(HrRow(noon(day1), 60))), "strap-a")
        repo.dao.upsertDailyMetrics(listOf(
            DailyMetric("apple-health", day1.toString(), restingHr = 52, steps = 4321),
            DailyMetric("whoop-export", day1.toString(), recovery = 40.0, strain = 59.0),
            DailyMetric("strap-a", day1.toString(), recovery = 70.0, avgHrv = 45.0),
        ))
        // Each import's values, the strap's where no import has one.
        val d = repo.daysMerged("strap-a").single()
        // Resting HR and steps come from apple-health; recovery 40 and strain 59 from whoop-export
        // replace the strap's 70; avgHrv 45 exists only on the strap. The values are mapped to
        // Double because the fields mix Int and Double.
        assertEquals(listOf(52.0, 4321.0, 40.0, 59.0, 45.0), listOf(d.restingHr, d.steps, d.recovery, d.strain, d.avgHrv).map { it?.toDouble() })
    }

    @Test
    fun adoptingASerialMovesTheHistoryOrNothing() = runBlocking {
        pair("whoop-tmp1"); registry.setActive("whoop-tmp1")
        repo.insert(StreamBatch(hr = listOf(HrRow(noon(day1), 60))), "whoop-tmp1")

        // After adoption the registry lists only the new id, and the beat stored under whoop-tmp1
        // is read back under whoop-ABC123.
        assertTrue(registry.adoptSerialIdentity("whoop-tmp1", "whoop-ABC123"))
        assertEquals(listOf("whoop-ABC123"), registry.all().map { it.id })
        assertEquals(listOf(60), repo.hrSamplesForDevice("whoop-ABC123", 0, Long.MAX_VALUE, 10).map { it.bpm })

        // A sample stored under both ids collides: the adoption fails and nothing moves.
        pair("whoop-tmp2")
        repo.insert(StreamBatch(hr = listOf(HrRow(noon(day1), 70))), "whoop-tmp2")
        // whoop-tmp2's beat shares noon(day1) with the one already moved to whoop-ABC123, so
        // adoption returns false. The 70 stays under whoop-tmp2, and both registry rows remain.
        assertFalse(registry.adoptSerialIdentity("whoop-tmp2", "whoop-ABC123"))
        assertEquals(listOf(70), repo.hrSamplesForDevice("whoop-tmp2", 0, Long.MAX_VALUE, 10).map { it.bpm })
        assertEquals(2, registry.all().size)
    }
}
