/*
 * Drives a real WhoopBleClient against StrapStandIn straps under Robolectric, with an in-memory
 * Room database. It covers scan, bond and first sync for both models, a scan with Bluetooth off, a
 * bond-then-timeout loop, a strap that refuses to bond, history stamped on a skewed strap clock, a
 * sync whose inserts fail, and a restart that resumes from the stored cursor. Results are read
 * from client.state and from the repository, using the phone's clock in seconds.
 */
package com.ixledor.ble

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.ixledor.data.DeviceRegistry
import com.ixledor.data.HrSample
import com.ixledor.data.WhoopDatabase
import com.ixledor.data.WhoopRepository
import com.ixledor.EVENT_WAIT_MS
import com.ixledor.runUntil
import com.ixledor.stubs.StrapStandIn
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WhoopBleClientTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Main-thread queries are allowed so that the runBlocking reads and the execSQL triggers below
     * can run on the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(app, WhoopDatabase::class.java).allowMainThreadQueries().build()
    private val repo = WhoopRepository(db)
    private val client = WhoopBleClient(app, repo, DeviceRegistry(db.whoopDao()))

    init {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    }

    @After
    fun close() = db.close()

    /**
     * Shared by the two model tests. It scans for the installed strap, connects to the single
     * result and waits for the first sync. It then checks the link state, the stored history and
     * the paired address, and finally sends a buzz and an alarm.
     */
    private fun scanConnectAndSync(model: WhoopModel, address: String) {
        val strap = StrapStandIn(model, address).install()
        client.startScan(model)
        strap.advertise()
        runUntil { client.discovered.value.isNotEmpty() }
        val found = client.discovered.value.single()
        assertEquals(address, found.address)
        client.connect(found)
        runUntil { client.state.value.lastSyncAt != null }

        val s = client.state.value
        assertTrue(s.connected && s.bonded && s.worn)
        // whoop5Detected must be true only for WHOOP5_MG.
        assertEquals(model == WhoopModel.WHOOP5_MG, s.whoop5Detected)
        assertEquals(87.3, s.batteryPct!!, 0.01)
        assertNotNull(s.heartRate)
        val id = client.deviceId!!
        val now = System.currentTimeMillis() / 1000L
        runBlocking {
            val hr = repo.hrSamplesForDevice(id, now - 3600, now + 60, 5000)
            // There is one stored sample per second of history, so historyMinutes × 60 rows, all
            // inside the last hour.
            assertEquals(strap.historyMinutes * 60, hr.size)
            assertTrue(hr.all { it.bpm in strap.restingHr..strap.restingHr + 6 })
            assertEquals(address, db.whoopDao().pairedDevice(id)!!.peripheralId)
        }

        client.buzz(2)
        client.setAlarm(1_800_000_000L)
        // Only the alarm, the later of the two commands, is awaited; the buzz is expected to be
        // recorded by then.
        runUntil { strap.alarmEpoch != null }
        assertEquals(listOf(listOf(2)), strap.buzzes)
        assertEquals(1_800_000_000L, strap.alarmEpoch)
    }

    @Test
    fun aWhoop4FoundByAScanIsBondedAndItsHistoryStored() = scanConnectAndSync(WhoopModel.WHOOP4, "C0:11:22:33:44:04")

    @Test
    fun aWhoop5FoundByAScanIsBondedAndItsHistoryStored() = scanConnectAndSync(WhoopModel.WHOOP5_MG, "C0:11:22:33:44:05")

    @Test
    fun aScanWithBluetoothOffDoesNotStart() {
        // Off, and not kept on for scans alone: the phone then has no scanner.
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).apply { setEnabled(false); setBleScanAlwaysAvailable(false) }
        client.startScan(WhoopModel.WHOOP4)
        // No wait is needed here: scanning is already false right after startScan returns.
        assertFalse(client.state.value.scanning)
    }

    @Test
    fun aBondThenTimeoutLoopStopsReconnectingAndAsksForARepair() {
        val strap = StrapStandIn(WhoopModel.WHOOP4, "C0:11:22:33:44:06", stallAfterBond = true).install()
        client.connect(WhoopBleClient.DiscoveredWhoop(strap.address, strap.name, -60, WhoopModel.WHOOP4))
        runUntil { client.state.value.bondPrompt != null }
        assertNotNull(client.state.value.bondPrompt)
        // Two connections, the first and one reconnect, come before the re-pair prompt.
        assertEquals(2, strap.connections)
        // The loop is broken: no reconnect follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(2, strap.connections)
        assertFalse(client.state.value.connected)
    }

    @Test
    fun aStrapThatRefusesTheBondHandsOverItsHistoryOnlyWithUnbondedOffloadOn() {
        val strap = StrapStandIn(WhoopModel.WHOOP4, "C0:11:22:33:44:07", refuseBond = true).install()
        val found = WhoopBleClient.DiscoveredWhoop(strap.address, strap.name, -60, WhoopModel.WHOOP4)
        client.connect(found)
        runUntil { client.state.value.connected }
        // Five idle seconds allow a bond or sync to happen if one would; neither does while the
        // strap refuses the bond.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertFalse(client.state.value.bonded)
        assertNull(client.state.value.lastSyncAt)

        client.disconnect()
        // The experiment flag is set between the disconnect and the second connect, so the second
        // connection is the one that runs with it on.
        PuffinExperiment.from(app).unbondedOffload = true
        client.connect(found)
        runUntil { client.state.value.lastSyncAt != null }
        assertFalse(client.state.value.bonded)
        val now = System.currentTimeMillis() / 1000L
        assertEquals(strap.historyMinutes * 60, runBlocking { repo.hrSamplesForDevice(client.deviceId!!, now - 3600, now + 60, 5000) }.size)
    }

    @Test
    fun historyOnTheStrapsOwnClockLandsAtPhoneTimeItsOldChargingEventIsOnlyStoredAndImpossibleDatesGo() {
        // The strap's clock runs 40 days behind the phone, and its charging event lies one hour
        // back.
        val strap = StrapStandIn(WhoopModel.WHOOP4, "C0:11:22:33:44:08", clockOffset = -40 * 86_400L, chargedAgoSec = 3_600L).install()
        val now = System.currentTimeMillis() / 1000L
        // Two rows under device "old": one at a fixed past epoch and one two days ahead of now.
        // Both are expected gone after the sync.
        runBlocking { db.whoopDao().insertHr(listOf(HrSample("old", 1_600_000_000L, 60), HrSample("old", now + 2 * 86_400L, 60))) }
        client.connect(WhoopBleClient.DiscoveredWhoop(strap.address, strap.name, -60, WhoopModel.WHOOP4))
        // The sync and the prune of the "old" rows may finish at different moments, so both are
        // awaited.
        runUntil { client.state.value.lastSyncAt != null && runBlocking { repo.hrSamplesForDevice("old", 0L, Long.MAX_VALUE, 10) }.isEmpty() }
        val id = client.deviceId!!
        runBlocking {
            val hr = repo.hrSamplesForDevice(id, 0L, Long.MAX_VALUE, 5000)
            // Despite the 40-day clock skew, every sample lands inside the last hour of phone
            // time.
            assertTrue(hr.isNotEmpty() && hr.all { it.ts in now - 3600..now + 60 })
            assertTrue(repo.hrSamplesForDevice("old", 0L, Long.MAX_VALUE, 10).isEmpty())
            assertEquals(1, db.whoopDao().events(id, 0L, Long.MAX_VALUE, 100).count { it.kind == "CHARGING_ON" })
        }
        // The hour-old charging event is stored, but it leaves the live charging flag false.
        assertEquals(false, client.state.value.charging)
        // After the sync the strap's clock is set to the phone's.
        assertTrue(kotlin.math.abs(strap.clockOffset) <= 2)
    }

    @Test
    fun aChunkThatIsNotStoredEndsTheSyncAndComesAgainWithTheNext() {
        // Two minutes of history, one record per chunk, so the sync runs over several chunks.
        val strap = StrapStandIn(WhoopModel.WHOOP4, "C0:11:22:33:44:0A", historyMinutes = 2, recordsPerChunk = 1).install()
        // The SQLite trigger aborts every insert into hr_samples, so each chunk fails to store.
        db.openHelper.writableDatabase.execSQL("CREATE TRIGGER full BEFORE INSERT ON hr_samples BEGIN SELECT RAISE(ABORT, 'disk full'); END")
        client.connect(WhoopBleClient.DiscoveredWhoop(strap.address, strap.name, -60, WhoopModel.WHOOP4))
        // Bonded with backfilling finished means the failed sync has ended.
        runUntil { client.state.value.bonded && !client.state.value.backfilling }
        assertNull(client.state.value.lastSyncAt)
        assertNotNull(client.state.value.lastSyncError)

        db.openHelper.writableDatabase.execSQL("DROP TRIGGER full")
        // With the trigger dropped, the next sync resends the unstored chunks: 2 × 60 = 120 rows.
        client.syncNow()
        runUntil { client.state.value.lastSyncAt != null }
        assertNull(client.state.value.lastSyncError)
        val now = System.currentTimeMillis() / 1000L
        assertEquals(strap.historyMinutes * 60, runBlocking { repo.hrSamplesForDevice(client.deviceId!!, now - 3600, now + 60, 5000) }.size)
    }

    @Test
    fun afterARestartTheLastSyncShowsAndTheNextSyncResumesFromTheCursor() {
        // Four minutes of history at one record per chunk leaves the strap four pages behind at
        // the first connect.
        val strap = StrapStandIn(WhoopModel.WHOOP4, "C0:11:22:33:44:09", historyMinutes = 4, recordsPerChunk = 1).install()
        val found = WhoopBleClient.DiscoveredWhoop(strap.address, strap.name, -60, WhoopModel.WHOOP4)
        client.connect(found)
        runUntil { client.state.value.lastSyncAt != null }
        assertEquals(4, client.state.value.pagesBehindAtConnect)
        val synced = client.state.value.lastSyncAt
        client.disconnect()

        // A new client over the same database stands for the app after a restart.
        val again = WhoopBleClient(app, repo, DeviceRegistry(db.whoopDao()))
        again.connect(found)
        // The kept sync time is read back off the main thread, before the link opens: the looper stays still meanwhile.
        val deadline = System.currentTimeMillis() + EVENT_WAIT_MS
        // The poll is bounded by EVENT_WAIT_MS; if it times out, the equality check below fails.
        while (again.state.value.lastSyncAt == null && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals(synced, again.state.value.lastSyncAt)
        runUntil { again.state.value.pagesBehindAtConnect != null && !again.state.value.backfilling }
        // Zero pages behind and zero chunks this session mean the resumed sync found nothing left
        // past the cursor.
        assertEquals(0, again.state.value.pagesBehindAtConnect)
        assertEquals(0, again.state.value.syncChunksThisSession)
    }
}
