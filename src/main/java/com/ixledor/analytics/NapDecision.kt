package com.ixledor.analytics

/**
 * Result of a nap-detection pass.
 *
 * @property verdict Overall outcome — see [NapVerdict].
 * @property candidate The nap candidate, or `null` when there is none.
 */
data class NapDecision(
    val verdict: NapVerdict,
    val candidate: NapCandidate?,
)
