/*
 * Tests WhoopRepository storing stream batches and reading them back per device and time range,
 * and DeviceRegistry dropping a forgotten device. Both tests share one in-memory Room database per
 * test instance, built with main-thread queries allowed and closed after each test. day1 and day2
 * are epoch seconds exactly one day apart, and the read ranges use them as inclusive bounds.
 */
package com.ixledor.data

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WhoopRepositoryTest {
    private val db = Room.inMemoryDatabaseBuilder(
        ApplicationProvider.getApplicationContext<Context>(), WhoopDatabase::class.java,
    ).allowMainThreadQueries().build()
    private val repo = WhoopRepository(db)

    @After
    fun close() = db.close()

    private val day1 = 1_700_000_000L
    private val day2 = day1 + 86_400L

    @Test
    fun samplesAreStoredAndReadBackPerDeviceAndDay() = runBlocking {
        val batch = StreamBatch(
            hr = listOf(HrRow(day1, 60), HrRow(day1 + 1, 61), HrRow(day2, 70)),
            rr = listOf(RrRow(day1, 900), RrRow(day1, 900)),
            steps = listOf(StepSample("ignored", day1, 10, synced = 0)),
        )
        assertEquals(InsertCounts(hr = 3, rr = 2, steps = 1), repo.insert(batch, "strap-a"))
        repo.insert(StreamBatch(hr = listOf(HrRow(day1, 99))), "strap-b")
        // A batch already stored adds nothing and leaves the revisions where they were.
        assertEquals(InsertCounts(), repo.insert(batch, "strap-a"))
        // Traced: the strap-a batch and the strap-b batch each added rows and bumped sleepSamples
        // to 2, the repeated batch added none, and only the first batch had steps, so steps is 1.
        assertEquals(ReadoutDataRevisions(sleepSamples = 2, steps = 1), repo.readoutDataRevisions.value)

        // day2 - 1 is the last second of day1, and both ends count, so 60 at day1 and 61 at day1 +
        // 1 come back while 70 at day2 does not.
        val a1 = repo.hrSamplesForDevice("strap-a", day1, day2 - 1, 100)
        assertEquals(listOf(60, 61), a1.map { it.bpm })
        assertEquals(listOf(70), repo.hrSamplesForDevice("strap-a", day2, day2 + 86_399, 100).map { it.bpm })
        assertEquals(listOf(99), repo.hrSamplesForDevice("strap-b", day1, day2 - 1, 100).map { it.bpm })
        // The repeated beat is kept as a second interval.
        assertEquals(listOf(0, 1), repo.dao.rawRrIntervals("strap-a", day1, day1, 10).map { it.seq })
        assertEquals(listOf(10), repo.dao.stepSamples("strap-a", day1, day2, 10).map { it.counter })
    }

    @Test
    fun aForgottenDeviceLosesItsRegistryRowsAndTheOthersStay() = runBlocking {
        val registry = DeviceRegistry(repo.dao)
        for (id in listOf("strap-a", "strap-b")) {
            repo.dao.upsertPairedDevice(
                PairedDeviceRow(id, "WHOOP", "4.0", null, null, "GATT", "hr", "paired", day1, day1),
            )
        }
        repo.insert(StreamBatch(hr = listOf(HrRow(day1, 60))), "strap-a")
        registry.setActive("strap-a")
        registry.forget("strap-a")

        assertEquals(listOf("strap-b"), registry.all().map { it.id })
        assertNull(repo.dao.device("strap-a"))
        assertNull(registry.activeDeviceId())
        registry.setActive("strap-b")
        assertEquals("strap-b", registry.activeDeviceId())
    }
}
