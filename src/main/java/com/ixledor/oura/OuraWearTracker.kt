package com.ixledor.oura

/**
 * Tiny state holder around [OuraWear]: tracks worn (pulse seen) vs charging vs off from
 * the streaming signals — live pulses and state-change events.
 */
public class OuraWearTracker {
    public var current: OuraWearState = OuraWearState.UNKNOWN
        private set

    public fun note(state: OuraState) {
        when {
            // Start is checked first, so text matching both counts as charging; text matching
            // neither leaves the state unchanged.
            OuraWear.isChargerStart(state) -> current = OuraWearState.CHARGING
            OuraWear.isChargerStop(state) -> current = OuraWearState.OFF
        }
    }

    public fun notePulse() {
        current = OuraWearState.WORN
    }

    /** Call on a live-HR command timeout: if we believed worn but the ring stopped talking, downgrade. */
    public fun noteLivePulseTimeout() {
        // Only WORN is downgraded; CHARGING, OFF and UNKNOWN survive a timeout.
        if (current == OuraWearState.WORN) current = OuraWearState.OFF
    }

    public fun reset() {
        current = OuraWearState.UNKNOWN
    }
}
