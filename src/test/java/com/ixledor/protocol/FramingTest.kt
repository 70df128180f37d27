/*
 * Exercises the protocol layer: the CRC helpers, Reassembler cutting a chunked byte stream into
 * whole frames for WHOOP4 and WHOOP5 framing, and extractStreams placing parsed frames on the wall
 * clock. Reassembler keeps partial bytes between feed calls and counts what it discards. So a test
 * can feed chunks of any size and then inspect headerChecksumDrops and belowMinimumLengthDrops.
 * The frame-level check is separate: frameCrcOk and Whoop5Ecg.innerPayload judge a frame after the
 * reassembler has emitted it.
 */
package com.ixledor.protocol

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FramingTest {

    /**
     * Splits bytes into consecutive pieces of the given size, with a shorter last piece when the
     * length isn't a multiple: 10 bytes at size 4 give 4, 4 and 2.
     */
    private fun chunks(bytes: ByteArray, size: Int): List<ByteArray> =
        (bytes.indices step size).map { bytes.copyOfRange(it, minOf(it + size, bytes.size)) }

    private fun feedAll(r: Reassembler, bytes: ByteArray, size: Int): List<ByteArray> =
        chunks(bytes, size).flatMap { r.feed(it) }

    @Test
    fun checksumsMatchTheirCatalogueCheckValues() {
        // Each expected value is that CRC's standard check value for this nine-byte ASCII input.
        val check = "123456789".toByteArray()
        assertEquals(0xF4, Crc.crc8(check, 0, 9))
        assertEquals(0x4B37, Crc.crc16Modbus(check, 0, 9))
        assertEquals(0xCBF43926L, Crc.crc32(check, 0, 9))
    }

    @Test
    fun whoop4FramesSurviveSplitsNoiseAndACorruptHeader() {
        val a = Framing.frame(DeviceFamily.WHOOP4, byteArrayOf(0x28, 1, 2, 3, 4, 5, 6, 7))
        val b = Framing.frame(DeviceFamily.WHOOP4, byteArrayOf(0x30, 9, 9))
        val corrupt = a.copyOf().also { it[3] = (it[3] + 1).toByte() }
        // Two noise bytes, then a copy of a with byte 3 bumped, then a and b. The corrupt copy
        // fails its header check and is dropped once, so only a and b come out.
        val stream = byteArrayOf(0x01, 0x02) + corrupt + a + b
        val r = Reassembler(DeviceFamily.WHOOP4)
        val out = feedAll(r, stream, 5)
        assertEquals(2, out.size)
        assertArrayEquals(a, out[0])
        assertArrayEquals(b, out[1])
        assertEquals(1, r.headerChecksumDrops)
        assertTrue(out.all { Framing.frameCrcOk(it, DeviceFamily.WHOOP4) })
        // A length below header + type + trailer is no frame, however its checksum reads.
        val tiny = byteArrayOf(0xAA.toByte(), 3, 0, 0).also { it[3] = Crc.crc8(it, 1, 3).toByte() }
        assertTrue(r.feed(tiny).isEmpty())
        assertEquals(1, r.belowMinimumLengthDrops)
    }

    @Test
    fun whoop5CommandFrameReassemblesAndABodyCorruptionFailsItsCrc() {
        val cmd = Whoop5Ecg.selectWristFrame(Whoop5Ecg.WristSelection.LEFT, seq = 7)
        val r = Reassembler(DeviceFamily.WHOOP5)
        // Noise, one whole command and the first six bytes of a second one, fed four bytes at a
        // time; the partial second frame stays buffered.
        val out = feedAll(r, byteArrayOf(0x55) + cmd + cmd.copyOf(6), 4)
        assertEquals(1, out.size)
        assertArrayEquals(cmd, out[0])
        assertEquals(listOf(0x01, 0x02), Whoop5Ecg.innerPayload(out[0]))
        // The rest of the second frame completes it in the next notification.
        assertEquals(1, r.feed(cmd.copyOfRange(6, cmd.size)).size)

        // A flipped body byte passes the header check but not the frame check.
        val bad = cmd.copyOf().also { it[11] = 0x09 }
        assertEquals(1, Reassembler(DeviceFamily.WHOOP5).feed(bad).size)
        assertFalse(Framing.frameCrcOk(bad, DeviceFamily.WHOOP5))
        assertNull(Whoop5Ecg.innerPayload(bad))
        // A corrupt WHOOP 5 header is skipped and counted.
        val badHeader = cmd.copyOf().also { it[6] = (it[6] + 1).toByte() }
        val r2 = Reassembler(DeviceFamily.WHOOP5)
        assertEquals(1, r2.feed(badHeader + cmd).size)
        assertEquals(1, r2.headerChecksumDrops)
    }

    @Test
    fun streamsTakeRealtimeEventAndResponseFramesOntoTheWallClock() {
        val frames = listOf(
            ParsedFrame("REALTIME_DATA", true, mapOf("timestamp" to 1000, "heart_rate" to 61, "rr_intervals" to listOf(980, 990))),
            ParsedFrame("REALTIME_DATA", true, mapOf("heart_rate" to 70)),
            ParsedFrame("REALTIME_DATA", false, mapOf("timestamp" to 1001, "heart_rate" to 99), crcOk = false,
                rejectReason = FrameRejectReason.PAYLOAD_CHECKSUM_MISMATCH),
            ParsedFrame("EVENT", true, mapOf("event" to "BATTERY_LEVEL", "event_timestamp" to 1_700_000_000,
                "battery_pct" to 55.5, "battery_mV" to 3900, "battery_charging" to 1)),
            ParsedFrame("COMMAND_RESPONSE", true, mapOf("battery_pct" to 54.0)),
        )
        // With device time 900 at wall time 5000, timestamp 1000 maps to 5100. The frame without a
        // timestamp and the rejected frame add no samples, and the event keeps its own
        // event_timestamp. The command response's battery reading gets wallClockRef 5000 and no
        // voltage or charging state.
        val s = extractStreams(frames, deviceClockRef = 900, wallClockRef = 5000, family = DeviceFamily.WHOOP4)
        assertEquals(listOf(HrSample(5100, 61)), s.hr)
        assertEquals(listOf(980, 990), s.rr.map { it.rrMs })
        assertTrue(s.rr.all { it.ts == 5100 && it.srcChannel == RrSourceChannel.WHOOP4_REALTIME })
        assertEquals(listOf(WhoopEvent(1_700_000_000, "BATTERY_LEVEL", mapOf("battery_pct" to 55.5, "battery_mV" to 3900, "battery_charging" to 1))), s.events)
        assertEquals(
            listOf(BatterySample(1_700_000_000, 55.5, 3900, true), BatterySample(5000, 54.0, null, null)),
            s.battery,
        )
        assertEquals(true, ChargeObservation.from(frames[3])?.charging)
    }
}
