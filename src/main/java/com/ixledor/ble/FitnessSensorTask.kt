package com.ixledor.ble

import java.util.UUID

/**
 * Handles one notification from a fitness-sensor characteristic. Decoded via
 * [FitnessSensor], with cumulative revolution counters turned into rates via
 * [FitnessRateComputer], and published as an updated
 * [StandardHrSource.SensorMetrics] snapshot.
 */
internal class FitnessSensorTask(
    private val charUuid: UUID,
    private val data: ByteArray,
    private val source: StandardHrSource,
) : () -> Unit {
    override fun invoke() {
        // Characteristics with no known sensor kind are ignored, and no snapshot is published.
        val kind = StandardHrSource.FITNESS_SENSOR_UUID16[charUuid] ?: return
        // An undecodable payload is dropped and leaves the stored snapshot unchanged.
        val reading = FitnessSensor.decode(kind, data) ?: return
        // The flag makes this log line appear once per source, not once per notification.
        if (!source.loggedFirstSensor) {
            source.loggedFirstSensor = true
            source.log("HR-strap: receiving ${reading.kind.displayName} data — first reading")
        }
        // Accumulates into the existing latest snapshot so
        // speed, cadence, and power stay visible together rather than each
        // new characteristic wiping out the last. Only values present in
        // this reading replace the earlier ones.
        var updated = source.lastSensorMetrics
        reading.speedKmh?.let { updated = updated.copy(speedKmh = it) }
        reading.runningCadenceSpm?.let { updated = updated.copy(cadence = it.toDouble()) }
        reading.instantaneousPowerWatts?.let { updated = updated.copy(powerWatts = it) }
        // Rates derived from cumulative-revolution counters across samples
        // override the directly reported values when available.
        val rates = source.rateComputer.update(reading)
        if (rates.speedKmh != null) {
            updated = updated.copy(speedKmh = rates.speedKmh)
        }
        if (rates.crankRpm != null) {
            updated = updated.copy(cadence = rates.crankRpm)
        }
        // Stored before posting so the next notification builds on this snapshot. The sink
        // receives the value built here.
        source.lastSensorMetrics = updated
        source.handler.post { source.guardedCallback("sensor-sink") { source.sensorSink(updated) } }
    }
}
