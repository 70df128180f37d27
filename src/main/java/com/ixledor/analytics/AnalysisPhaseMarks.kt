package com.ixledor.analytics

/**
 * Wall-clock phase timer: each [mark] records the seconds elapsed since the previous mark.
 */
class AnalysisPhaseMarks {
    /**
     * The first mark measures from construction, not from any earlier call.
     */
    private var last = System.nanoTime()
    private val collected = ArrayList<Pair<String, Double>>()

    fun mark(name: String) {
        val now = System.nanoTime()
        // A gap of 1_500_000 ns is recorded as 0.0015 s.
        val dt = (now - last).toDouble() / 1e9
        last = now
        collected.add(name to dt)
    }

    /**
     * This is the live list, so later marks also appear in a reference taken earlier.
     */
    val phases: List<Pair<String, Double>> get() = collected
}
