/*
 * Feeds fixed byte frames to the standard heart-rate and weight-scale parsers and steps
 * PostBondTimeoutLoopDetector through a sequence of connection ends.
 */
package com.ixledor.ble

import com.ixledor.protocol.StandardHrContact
import com.ixledor.protocol.WeightScaleMeasurement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SensorParsingTest {
    @Test
    fun heartRateMeasurementWith16BitRateEnergyAndRr() {
        // flags: 16-bit HR, energy expended, RR present; HR 300; energy 0x0102; RR 1024 and 512 ticks
        val r = StandardHeartRate.parse(byteArrayOf(0x19, 0x2C, 0x01, 0x02, 0x01, 0x00, 0x04, 0x00, 0x02))!!
        assertEquals(300, r.hr)
        // Each RR value is in 1/1024 s ticks, so 1024 ticks become 1000 ms and 512 ticks become
        // 500 ms.
        assertEquals(listOf(1000, 500), r.rr)
        assertEquals(listOf(1024, 512), r.rrRawTicks)
        assertEquals(StandardHrContact.fromMeasurementFlags(0x19), r.contact)
        // Flag 0x01 asks for a 16-bit rate, but only one byte follows, so the parser returns null.
        assertNull(StandardHeartRate.parse(byteArrayOf(0x01, 0x2C)))
    }

    @Test
    fun weightMeasurementUnitsAndStrictLength() {
        val kg = WeightScaleMeasurement.decode(byteArrayOf(0x00, 0xB0.toByte(), 0x36))!!
        assertEquals(70.0, kg.weightKg!!, 1e-9)
        val lb = WeightScaleMeasurement.decode(byteArrayOf(0x01, 0x10, 0x27))!!
        assertEquals(45.359237, lb.weightKg!!, 1e-9)
        // The decoder refuses both a fourth byte and the flag value 0x10, returning null.
        assertNull(WeightScaleMeasurement.decode(byteArrayOf(0x00, 0x10, 0x27, 0x00)))
        assertNull(WeightScaleMeasurement.decode(byteArrayOf(0x10, 0x10, 0x27)))
    }

    @Test
    fun bondTimeoutLoopTripsOnceThenResets() {
        val d = PostBondTimeoutLoopDetector()
        // A connection ending at 8,000 ms still counts toward the loop, and the second one trips
        // it. After a trip, another short end does not report again. An end at 8,001 ms clears the
        // count to zero, and after reset() two short ends trip it anew.
        assertEquals(false, d.connectionEnded(true, 8_000L, true))
        assertEquals(true, d.connectionEnded(true, 100L, true))
        assertEquals(false, d.connectionEnded(true, 100L, true))
        assertEquals(false, d.connectionEnded(true, 8_001L, true))
        assertEquals(0, d.consecutiveBondTimeouts)
        d.reset()
        d.connectionEnded(true, 1L, true)
        assertEquals(true, d.connectionEnded(true, 1L, true))
    }
}
