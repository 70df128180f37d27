/*
 * Detects whether the widget's drawing would change by comparing a key of visible fields, series
 * tails and theme with the previous call's key. Each call replaces the stored key, so asking twice
 * with one snapshot returns true, then false.
 */
package com.ixledor.widget

object RenderedGate {

    private var last: String? = null

    @Synchronized
    fun changed(visible: WidgetSnapshot, dark: Boolean): Boolean {
        val latestHr = visible.hrSeries.lastOrNull()
        // Takes the last point that has a level, which skips trailing gaps.
        val latestStress = visible.stressSeries.lastOrNull { it.level != null }
        val key = buildString {
            append(visible.recoveryPct); append('|')
            append(visible.restPct); append('|')
            append(visible.effortPct); append('|')
            append(visible.batteryPct); append('|')
            append(visible.connected); append('|')
            append(visible.heartRate); append('|')
            append(visible.heartRateStale); append('|')
            append(visible.hrSeries.size); append('|')
            append(latestHr?.ts); append('|')
            append(latestHr?.bpm); append('|')
            append(visible.stressSeries.size); append('|')
            append(latestStress?.ts); append('|')
            append(latestStress?.level); append('|')
            append(dark)
        }
        val changed = key != last
        last = key
        return changed
    }

    @Synchronized
    fun resetForTest() { last = null }
}
