package com.ixledor.protocol

/**
 * The two live-effort cues. PUSH is a quick double buzz, EASE OFF a longer triple buzz.
 * Each waveform ends on its last burst (the final pulse has no trailing gap).
 */
object LiveSessionHaptics {

    /** The threshold-crossing signal the live coach has just decided to deliver. */
    enum class Signal { PUSH, EASE_OFF }

    /**
     * The pulse list for [signal], with the final pulse's gap removed.
     */
    fun pulses(signal: Signal): List<HapticClock.Pulse> = when (signal) {
        // 2 short bursts with equal gaps.
        Signal.PUSH -> trimmed(
            listOf(
                HapticClock.Pulse(200, 450),
                HapticClock.Pulse(200, 450),
            ),
        )
        // 3 longer bursts with equal gaps.
        Signal.EASE_OFF -> trimmed(
            listOf(
                HapticClock.Pulse(550, 450),
                HapticClock.Pulse(550, 450),
                HapticClock.Pulse(550, 450),
            ),
        )
    }

    /** Zero the final pulse's gap so the pattern ends on its last burst. */
    private fun trimmed(pulses: List<HapticClock.Pulse>): List<HapticClock.Pulse> {
        // An empty list comes back unchanged; last() and lastIndex would throw on it.
        if (pulses.isEmpty()) return pulses
        val out = pulses.toMutableList()
        // Works on a copy and keeps the burst length, so PUSH ends as (200, 450), (200, 0).
        out[out.lastIndex] = HapticClock.Pulse(out.last().durationMs, 0)
        return out
    }
}
