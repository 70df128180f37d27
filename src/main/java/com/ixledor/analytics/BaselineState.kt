package com.ixledor.analytics

/**
 * One metric's adaptive personal baseline: centre, spread, the number of nights folded in
 * and the nights since the last fold. See [Baselines.update].
 */
data class BaselineState(
    val baseline: Double,
    val spread: Double,
    val nValid: Int,
    val nightsSinceUpdate: Int,
    val status: Status,
) {
    enum class Status(val raw: String) { CALIBRATING("calibrating"), ESTABLISHED("established"), STALE("stale") }

    /** Whether scores may be set against this baseline: enough history, and not stale. */
    val usable: Boolean get() = status == Status.ESTABLISHED
}
