/*
 * Throttles widget pushes: admit allows a push when coarse snapshot fields differ from the last
 * pushed ones or a minute has passed, and markPushed records each real push.
 */
package com.ixledor.widget

object PushGate {

    private const val HR_REFRESH_MS = 60_000L

    private var lastKey: String? = null
    private var lastPushAtMs: Long = 0L

    // Battery is bucketed to 5% steps so small drifts don't count as a change.
    private fun keyOf(snap: WidgetSnapshot): String {
        val batt = snap.batteryPct?.let { it / 5 }
        val hrMarker = snap.heartRate != null
        return "${snap.recoveryPct}|${snap.restPct}|${snap.effortPct}|$batt|${snap.connected}|$hrMarker"
    }

    fun admit(snap: WidgetSnapshot): Boolean {
        val key = keyOf(snap)
        if (key != lastKey) return true
        // Example: if the last push was at 10_000 ms and the key is unchanged, updatedAtMs 69_999
        // is refused and 70_000 is admitted.
        return (snap.updatedAtMs - lastPushAtMs) >= HR_REFRESH_MS
    }

    fun markPushed(snap: WidgetSnapshot) {
        lastKey = keyOf(snap)
        lastPushAtMs = snap.updatedAtMs
    }

    fun resetForTest() {
        lastKey = null
        lastPushAtMs = 0L
    }
}
