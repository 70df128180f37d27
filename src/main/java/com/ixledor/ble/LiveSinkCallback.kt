/*
 * Passes one parsed reading's heart rate and RR list to the live sink.
 */
package com.ixledor.ble

internal class LiveSinkCallback(
    private val source: StandardHrSource,
    private val parsed: StandardHeartRate.Reading,
) : () -> Unit {
    override fun invoke() {
        source.liveSink(parsed.hr, parsed.rr)
    }
}
