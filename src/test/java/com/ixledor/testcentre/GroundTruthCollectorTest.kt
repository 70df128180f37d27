/*
 * Tests GroundTruthCollector, which keeps labelled marker sessions for a strap and exports them.
 * Markers are clamped into their session's window and their type is cut to 40 characters, so the
 * assertions compare against startedAtMs, endedAtMs and the clamped times. A new collector reads
 * back what an earlier one stored. Export combines a session with heart rate from WhoopRepository
 * and IMU segments from ImuSessionFileStore into a zip, and share hands that zip to a chooser.
 */
package com.ixledor.testcentre

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.ixledor.data.HrSample
import com.ixledor.data.WhoopDatabase
import com.ixledor.data.WhoopRepository
import java.util.zip.ZipFile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GroundTruthCollectorTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun sessionCollectsMarkersInItsWindowAndEndsOnStop() {
        val collector = GroundTruthCollector(ctx)
        // start returns a snapshot whose sessionId is the id of the running session.
        val id = collector.start("strap-1").sessionId!!
        // A second start keeps the running session.
        assertEquals(id, collector.start("strap-1").sessionId)
        val session = collector.sessions().single()
        assertTrue(session.active)

        // One marker a minute ahead of the clock and one a minute before the start, with a
        // 50-character type, so clamping is tested on both sides.
        collector.addMarker(id, System.currentTimeMillis() + 60_000L, "walk", "to the shop")
        collector.addMarker(id, session.startedAtMs - 60_000L, "x".repeat(50), "")
        assertNull(collector.stop().sessionId)

        // A fresh collector reads the session back from its file.
        val ended = GroundTruthCollector(ctx).sessions().single()
        assertFalse(ended.active)
        assertEquals(ended.endedAtMs, ended.capturedEndedAtMs)
        // Markers are held inside the window: the early one at the start, the one ahead of the
        // clock at most at the end. The early one's type is cut to 40 characters.
        assertEquals(session.startedAtMs, ended.markers.single { it.text == "" }.atMs)
        assertTrue(ended.markers.single { it.type == "walk" }.atMs <= ended.endedAtMs!!)
        assertEquals(40, ended.markers.single { it.text == "" }.type.length)
        assertEquals("to the shop", ended.markers.single { it.type == "walk" }.text)

        collector.deleteMarker(id, ended.markers.single { it.text == "" }.id)
        assertEquals(listOf("walk"), collector.sessions().single().markers.map { it.type })
        // With the session stopped, the snapshot reports no running session.
        assertNull(collector.snapshot().sessionId)
    }

    @Test
    fun editedMarkerStaysInsideAHistoricalSessionsRange() {
        val collector = GroundTruthCollector(ctx)
        collector.createHistoricalSession("strap-1", 1_000L, 5_000L)
        collector.createHistoricalSession("strap-1", 10_000L, 20_000L)
        // sessions() lists the newest first, so the session starting at 10_000 comes before the
        // one at 1_000.
        val (newer, older) = collector.sessions()
        assertEquals(10_000L, newer.startedAtMs)

        collector.addMarker(older.id, 2_000L, "sleep", "")
        val marker = collector.sessions()[1].markers.single()
        // 7_000 lies past the older session's end of 5_000, so the update clamps it to 5_000 and
        // keeps the new text.
        collector.updateMarker(older.id, marker.copy(atMs = 7_000L, text = "woke"))
        assertEquals(GroundTruthCollector.Marker(marker.id, 5_000L, "sleep", "woke"), collector.sessions()[1].markers.single())

        // Widening the end to 8_000 puts 7_000 inside the window, so the same update now keeps it.
        collector.setSessionRange(older.id, 1_000L, 8_000L)
        collector.updateMarker(older.id, marker.copy(atMs = 7_000L))
        assertEquals(7_000L, collector.sessions()[1].markers.single().atMs)

        collector.deleteAllSessions()
        assertTrue(collector.sessions().isEmpty())
    }

    @Test
    fun exportZipsTheSessionWithHeartRateAndImuAndShares() = runBlocking {
        // An in-memory database that allows main-thread queries, so the repository works inside
        // runBlocking on the test thread.
        val db = Room.inMemoryDatabaseBuilder(ctx, WhoopDatabase::class.java).allowMainThreadQueries().build()
        db.whoopDao().insertHr(listOf(HrSample("strap-1", 1_000L, 61), HrSample("strap-1", 2_000L, 99), HrSample("strap-2", 1_500L, 70)))
        val collector = GroundTruthCollector(ctx)
        // The window runs from 900_000 to 1_800_000 ms, which is 900 to 1800 when compared with
        // the heart-rate times as seconds. So 1000 is kept, 2000 falls outside, and the other
        // strap's 1500 is left out by device.
        collector.createHistoricalSession("strap-1", 900_000L, 1_800_000L)
        val id = collector.sessions().single().id
        collector.addMarker(id, 1_200_000L, "run", "intervals")
        // The segment's start and end become its entry name, imu/1000-1100.bin, which holds the
        // three bytes.
        ImuSessionFileStore(ctx).writeSegment(id, 1_000L, 1_100L, byteArrayOf(1, 2, 3))

        val file = collector.export(WhoopRepository(db), id)
        ZipFile(file).use { zip ->
            val rows = zip.getInputStream(zip.getEntry("session.jsonl")).reader().readLines()
            assertTrue(rows[0].contains("\"kind\":\"session\""))
            assertTrue(rows[1].contains("\"marker_type\":\"run\""))
            // Only this strap's heart rate inside the window.
            assertEquals("ts,bpm\n1000,61\n", zip.getInputStream(zip.getEntry("hr.csv")).reader().readText())
            assertEquals(3, zip.getEntry("imu/1000-1100.bin").size.toInt())
        }
        db.close()

        collector.share(file)
        // share starts a chooser whose wrapped intent is an ACTION_SEND carrying the file's
        // content URI.
        val chooser = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("com.ixledor.files", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
    }
}
