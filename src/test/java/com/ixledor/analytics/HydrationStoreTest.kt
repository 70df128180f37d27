/*
 * Tests HydrationStore against an in-memory Room database wrapped in a WhoopRepository. Today's
 * total adds manual logs to the water imported as metric series. Concurrent logs are all kept, and
 * removing the logged amount leaves only the imported part.
 */
package com.ixledor.analytics

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.ixledor.data.MetricSeriesRow
import com.ixledor.data.WhoopDatabase
import com.ixledor.data.WhoopRepository
import java.time.LocalDate
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HydrationStoreTest {
    /**
     * Each test instance gets its own in-memory database, which close shuts after the test.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Context>(), WhoopDatabase::class.java).build()
    private val repo = WhoopRepository(db)

    @After fun close() = db.close()

    @Test
    fun quickTapsAllCountAndClearingLeavesImportedWater() = runBlocking {
        val today = LocalDate.now().toString()
        // 300 ml imported from Health Connect for today.
        repo.upsertMetricSeries(listOf(MetricSeriesRow("health-connect", today, "hydration_ml", 300.0)))
        val now = System.currentTimeMillis()
        (1..4).map { async { HydrationStore.record(repo, volumeMl = 250.0, timestampMillis = now) } }.awaitAll()
        assertEquals(1300.0, HydrationStore.total(repo), 0.0)
        // The newest entry of the seven-day history is today's total.
        assertEquals(today to 1300.0, HydrationStore.history(repo, 7).last())

        // "Clear today" passes the logged part: total minus imported.
        HydrationStore.removeManual(repo, 1000.0)
        assertEquals(300.0, HydrationStore.total(repo), 0.0)
        assertEquals(300.0, HydrationStore.importedTotal(repo), 0.0)
    }
}
