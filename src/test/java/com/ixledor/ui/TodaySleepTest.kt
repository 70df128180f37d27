package com.ixledor.ui

import androidx.test.core.app.ApplicationProvider
import com.ixledor.NoopApplication
import com.ixledor.data.SleepSession
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TodaySleepTest {
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()
    private val vm = AppViewModel(app)
    private val repo = app.repository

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
