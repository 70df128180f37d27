package com.ixledor.protocol

/** Haptic timing: a waveform is a list of pulses, each a buzz followed by a pause. */
object HapticClock {
    data class Pulse(val durationMs: Int, val gapMs: Int)
}
