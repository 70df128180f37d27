/*
 * Checks OuraDriver against a simulated ring: authentication with a ring key, then decoding of
 * drained history records and anchoring them to Unix time. authenticate feeds the ring's frames
 * back through OuraFraming and handleSecureFrame and turns each routed result into an
 * OuraTransition for advance. That lets the test assert the driver's phase and the commands it
 * returns after each exchange. The second test anchors the ring clock with a SyncTime reply before
 * it ingests a page, because unixSeconds needs that anchor.
 */
package com.ixledor.oura

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class OuraDriverTest {
    /**
     * Both arrays hold byte values 0–255 as Ints, the form the framing API takes; ringKey is the
     * key the simulated ring holds.
     */
    private val ringKey = IntArray(16) { 0x10 + it }
    private val nonce = IntArray(16) { (it * 37 + 5) and 0xff }

    /** The ring's half of authentication: decrypt the proof with its own key and compare to its nonce. */
    private fun ringStatus(authenticate: IntArray): Int {
        val c = Cipher.getInstance("AES/ECB/NoPadding")
        c.init(Cipher.DECRYPT_MODE, SecretKeySpec(ByteArray(16) { ringKey[it].toByte() }, "AES"))
        // The proof's 16 ciphertext bytes start at index 3 of the authenticate command, after its
        // first three bytes.
        val plain = c.doFinal(ByteArray(16) { authenticate[3 + it].toByte() }).map { it.toInt() and 0xff }
        return if (plain == nonce.toList()) 0 else 1
    }

    /** Routes ring bytes the way the live source does: secure frames through the driver into advance. */
    private fun fromRing(driver: OuraDriver, bytes: IntArray): List<OuraCommand> =
        OuraFraming.parseOuterFrames(bytes).flatMap { f ->
            when (val r = driver.handleSecureFrame(OuraFraming.parseSecureFrame(f)!!)) {
                is OuraDriver.SecureRouting.Nonce -> driver.advance(OuraTransition.NonceReceived(r.nonce))
                is OuraDriver.SecureRouting.AuthStatus -> driver.advance(OuraTransition.AuthCompleted(r.status))
                else -> emptyList()
            }
        }

    /**
     * Runs one full handshake with the given key and returns the driver together with the commands
     * issued after the ring's status reply. When advance(Ready) asks for nothing, as happens with
     * no key, it returns at once with that empty list.
     */
    private fun authenticate(key: IntArray?): Pair<OuraDriver, List<OuraCommand>> {
        val driver = OuraDriver({ key })
        val ask = driver.advance(OuraTransition.Ready)
        if (ask.isEmpty()) return driver to ask
        assertEquals(listOf(0x2f, 1, OuraAuth.GET_NONCE), ask.single().bytes.toList())
        val proof = fromRing(driver, intArrayOf(0x2f, 17, OuraAuth.NONCE) + nonce).single()
        return driver to fromRing(driver, intArrayOf(0x2f, 2, OuraAuth.AUTH_STATUS, ringStatus(proof.bytes)))
    }

    @Test
    fun ringRefusesAWrongKeyAndAcceptsItsOwn() {
        val (wrong, afterWrong) = authenticate(IntArray(16) { 0x20 + it })
        assertEquals(OuraDriverPhase.AuthFailed(OuraAuthStatus.REJECTED), wrong.phase)
        assertTrue(afterWrong.isEmpty())

        val (right, afterRight) = authenticate(ringKey)
        assertEquals(OuraDriverPhase.EnablingLiveHR, right.phase)
        assertEquals(listOf("sync_time", "enable_live_hr", "battery"), afterRight.map { it.name })

        val (none, _) = authenticate(null)
        assertEquals(OuraDriverPhase.NeedsKeyInstall, none.phase)
        // Key installation refuses a 15-entry key by throwing OuraAuthException instead of
        // returning a result.
        val failed = runCatching { OuraDangerousCommands.installKey(IntArray(15)) }.exceptionOrNull()
        assertTrue(failed is OuraAuthException)
    }

    @Test
    fun drainedRecordsDecodeAndAnchorToUtc() {
        val driver = OuraDriver({ ringKey }, nowSeconds = { 1_700_000_000L })
        driver.syncTime()
        // SyncTime response: ring time 5000 at the phone's 1_700_000_000.
        OuraFraming.parseOuterFrames(intArrayOf(0x13, 5, 0x88, 0x13, 0, 0, 0)).forEach { driver.ingest(it) }
        // One page: temperature 36.45 °C at 4000, three green IBIs at 4100, then deep/rem sleep codes.
        val page = intArrayOf(0x63, 6, 0xa0, 0x0f, 0, 0, 0x3d, 0x0e) +
            intArrayOf(0x60, 11, 0x04, 0x10, 0, 0, 0x01, 0x20, 0x03, 0xe8, 0x03, 0x84, 0x03) +
            intArrayOf(0x64, 6, 0x10, 0x10, 0, 0, 0, 2) +
            intArrayOf(0x11, 6, 3, 0, 0x10, 0x02, 0, 0)
        val frames = OuraFraming.parseOuterFrames(page)
        val events = frames.flatMap { driver.ingest(it) }

        assertEquals(OuraEvent.Temp(OuraTemp(4000, 36.45)), events[0])
        val ibis = events.filterIsInstance<OuraEvent.Ibi>().map { it.value }
        assertEquals(listOf(800, 1000, 900), ibis.map { it.ibiMs })
        assertTrue(ibis.all { it.channel == OuraIbiChannel.GREEN_QUALITY })
        // IBIs of 800, 1000 and 900 ms have a median of 900 ms, and 60000 / 900 rounds to 67 bpm,
        // stamped with the record time 4100.
        assertEquals(listOf(OuraHR(4100, 67, 900)), OuraIbiHr.perRecordMedianHR(ibis))
        val stages = events.filterIsInstance<OuraEvent.SleepPhaseEvent>().map { it.value.stage }
        assertEquals(listOf(OuraSleepStage.DEEP, OuraSleepStage.REM), stages)
        // Ring time 4000 is 1000 below the anchored 5000, so it maps to 1000 seconds before the
        // phone's 1_700_000_000.
        assertEquals(1_700_000_000L - 1000, driver.unixSeconds(4000))

        // The last frame of the page is read as an events summary, and historyAdvance turns it
        // into the cursor transition whose single command is checked byte for byte.
        val summary = OuraFraming.parseGetEventsResponse(frames.last().body)!!
        val next = driver.historyAdvance(summary)
        assertEquals(OuraTransition.HistoryCursorAdvanced(0x1011, true), next)
        assertEquals(listOf(0x10, 4, 0x11, 0x10, 0, 0), driver.advance(next).single().bytes.toList())
        assertNull(OuraDriver({ null }).unixSeconds(4000))
        assertFalse(driver.isPlausibleAnchorEpoch(1_000L))
    }
}
