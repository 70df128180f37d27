/*
 * Runs OuraLiveSource against an OuraRingStandIn under Robolectric, with an in-memory Room
 * database shared by the repository, the registry and the BLE client. The init block grants the
 * Bluetooth permissions and starts the source's launches through SourceCoordinator on an IO scope.
 * close() cancels that scope before closing the database. One test follows a ring from scan
 * through adoption, live streaming and history storage. The other checks that a mismatched install
 * key ends in AUTH_FAILED with nothing stored.
 */
package com.ixledor.ble

import android.Manifest
import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.ixledor.data.DeviceRegistry
import com.ixledor.data.WhoopDatabase
import com.ixledor.data.WhoopRepository
import com.ixledor.oura.OuraRingGen
import com.ixledor.runUntil
import com.ixledor.stubs.OuraRingStandIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OuraLiveSourceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * allowMainThreadQueries lets the runBlocking DAO reads in the assertions run on the test
     * thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(app, WhoopDatabase::class.java).allowMainThreadQueries().build()
    private val repo = WhoopRepository(db)
    private val registry = DeviceRegistry(db.whoopDao())
    private val source = OuraLiveSource(app, repo)
    /**
     * With a SupervisorJob, a failure in one launched coroutine does not cancel its siblings on
     * this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val client = WhoopBleClient(app, repo, registry)

    init {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // The jobs that launchAll starts on scope end only when close() cancels the scope.
        OuraSourceLaunches(source, SourceCoordinator(client, registry)).launchAll(scope)
    }

    @After
    fun close() { scope.cancel(); db.close() }

    @Test
    fun aScannedRingIsAdoptedStreamsAndHasItsHistoryStored() {
        // Nine hours of history: a night of many pages.
        val ring = OuraRingStandIn("A0:38:F8:00:00:31", historyMinutes = 540).install()
        source.scan()
        ring.advertise()
        runUntil { source.discovered.value.isNotEmpty() }
        val found = source.discovered.value.single()
        assertEquals(OuraRingGen.GEN3, found.detectedGen)
        var live: Int? = null
        source.onHeartRateSample = { live = it }
        source.adopt(found, found.detectedGen!!, "Oura ring")
        val id = OuraLiveSource.idFor(found.address)
        val now = System.currentTimeMillis() / 1000L
        // The window starts one minute before the oldest history minute. With 540 minutes, that is
        // 32,460 s before now.
        val from = now - ring.historyMinutes * 60L - 60
        // Draining, live pushes and storage finish asynchronously, so all four signs are polled
        // together. The repository reads are suspend calls, hence the runBlocking inside the
        // condition.
        runUntil {
            source.lastDrainAt.value != null && live != null && runBlocking {
                repo.sleepSessionsForDevice(id, now - 86_400, now + 60, 10).isNotEmpty() &&
                    repo.hrSamplesForDevice(id, from, now - 30, 1000).size >= ring.historyMinutes &&
                    db.whoopDao().days(id).any { it.totalSleepMin != null }
            }
        }

        assertEquals(OuraLiveSource.AdoptPhase.Adopted, source.adoptPhase.value)
        assertEquals(OuraLiveSource.LinkPhase.STREAMING, source.linkPhase.value)
        assertArrayEquals(ring.key, OuraInstallKeyStore.load(app, id))
        assertEquals(64, source.batteryPct.value)
        // The live value may be any reading from restingHr up to restingHr plus livePushes.
        assertTrue(live!! in ring.restingHr..ring.restingHr + ring.livePushes)
        runBlocking {
            val hr = repo.hrSamplesForDevice(id, from, now - 30, 1000)
            // Exactly one heart-rate row is stored per history minute, so 540 rows.
            assertEquals(ring.historyMinutes, hr.size)
            assertTrue(hr.all { it.bpm in ring.restingHr..ring.restingHr + 3 })
            val dao = db.whoopDao()
            // One skin-temperature row is stored per ten minutes of history: 540 / 10 = 54.
            assertEquals(ring.historyMinutes / 10, dao.skinTempSamples(id, from, now + 60, 100).size)
            // The SpO2 rows carry the ring's percentage in their red field, allowing one point
            // below.
            assertTrue(dao.spo2Samples(id, from, now + 60, 1000).all { it.red in ring.spo2Pct - 1..ring.spo2Pct })
            val night = repo.sleepSessionsForDevice(id, now - 86_400, now + 60, 10).single()
            // The single stored night spans the whole history: 540 × 60 = 32,400 s.
            assertEquals(ring.historyMinutes * 60L, night.endTs - night.startTs)
            assertEquals("GEN3", dao.pairedDevice(id)!!.model)
            assertEquals(id, registry.activeDeviceId())
        }
    }

    @Test
    fun aRingRefusesAWrongKey() {
        // The ring holds 0x40..0x4F, while the store below holds 0x50..0x5F, so every byte
        // differs.
        val ring = OuraRingStandIn("A0:38:F8:00:00:32", key = IntArray(16) { 0x40 + it }).install()
        val id = OuraLiveSource.idFor(ring.address)
        OuraInstallKeyStore.save(app, id, IntArray(16) { 0x50 + it })
        source.connect(ring.address, OuraRingGen.GEN3)
        runUntil { source.linkPhase.value == OuraLiveSource.LinkPhase.AUTH_FAILED }

        // By the time AUTH_FAILED shows, the ring has seen one refused attempt and no accepted
        // one.
        assertEquals(1, ring.refused)
        assertEquals(0, ring.accepted)
        assertNotNull(source.pairingProblem.value)
        assertTrue(runBlocking { repo.hrSamplesForDevice(id, 0, Long.MAX_VALUE, 10).isEmpty() })
    }
}
