package com.ixledor.ui

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ixledor.NoopApplication
import com.ixledor.data.GravitySample
import com.ixledor.data.HrRow
import com.ixledor.data.SleepSession
import com.ixledor.data.StreamBatch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TodaySleepTest {
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()
    private val vm = AppViewModel(app)
    private val repo = app.repository

    private fun <T> await(read: () -> T, done: (T) -> Boolean): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            read().let { if (done(it)) return it }
            Thread.sleep(25)
        }
        return read()
    }

    @Test
    fun aDetectedNapIsAcceptedAsASleepSession() = runBlocking {
        val now = System.currentTimeMillis() / 1000
        val t0 = now - 3 * 3600
        val hr = mutableListOf<HrRow>()
        val g = mutableListOf<GravitySample>()
        for (s in 0 until 3 * 3600 step 10) {
            val napping = s / 60 in 60 until 100
            hr += HrRow(t0 + s, if (napping) 52 else 72)
            g += GravitySample("", t0 + s, if (napping || s / 10 % 2 == 0) 0.0 else 0.4, 0.0, 1.0)
        }
        repo.insert(StreamBatch(hr = hr, gravity = g), "")
        assertTrue(vm.pendingNaps().isEmpty())
        vm.setNapDetectionEnabled(true)
        val nap = await({ vm.pendingNaps() }) { it.isNotEmpty() }.single()

        assertEquals(emptyList<Any>(), vm.acceptDetectedNap(nap))
        val stored = repo.computedSleepSessionsUnion("", now - 86_400, now)
        assertEquals(listOf(nap.start to nap.end), stored.map { it.startTs to it.endTs })
        // The accepted nap is now sleep, so detection doesn't offer it again.
        assertTrue(await({ vm.pendingNaps() }) { it.isEmpty() }.isEmpty())
    }

    @Test
    fun deletingAndEditingSleepIsStored() = runBlocking {
        val detected = SleepSession("", 1_000L, 9_000L)
        val edited = SleepSession("", 20_000L, 30_000L, userEdited = true)
        val tail = SleepSession("", 31_000L, 32_000L)
        repo.dao.insertSleepSession(detected)
        repo.dao.insertSleepSession(edited)
        repo.dao.insertSleepSession(tail)

        // A detected session leaves a dismissal so detection won't bring it back; an edited one doesn't.
        vm.deleteSleepSession(detected)
        vm.deleteSleepSession(edited)
        assertEquals(listOf(1_000L), repo.dismissedSleepsUnion("").map { it.startTs })

        // Moving the night's end before the tail fragment drops it and clips the rest.
        repo.dao.insertSleepSession(edited)
        vm.updateSleepGroupTimes(listOf(edited, tail), 21_000L, 30_500L)
        val left = repo.computedSleepSessionsUnion("", 0, 40_000L)
        assertEquals(listOf(Triple(20_000L, 21_000L, 30_500L)), left.map { Triple(it.startTs, it.effectiveStartTs, it.endTs) })
    }
}
