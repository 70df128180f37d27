package com.ixledor.ble

/**
 * Emits one battery update: logging, publishing the footer battery %, and forwarding to the
 * platform onBattery sink via a post on the source's handler.
 */
internal class BatteryUpdate(private val pct: Int, private val source: OuraLiveSource) : () -> Unit {
    override fun invoke() {
        // Values outside 0..100 are dropped silently, with no log line and no footer change.
        if (pct !in 0..100) return
        source.log("Oura: battery $pct%")
        source._batteryPct.value = pct // footer "Battery 63%"
        // Hand the % to the platform sink.
        source.handler.post { source.guardedCallback("battery-sink") { source.onBattery(pct) } }
    }
}
