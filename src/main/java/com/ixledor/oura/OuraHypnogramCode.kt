package com.ixledor.oura

/**
 * One sleep-stage code in the ring's hypnogram.
 *
 * @property phase decoded [OuraSleepPhase].
 * @property ts absolute ring timestamp this code represents.
 */
data class OuraHypnogramCode(
    val phase: OuraSleepPhase,
    val ts: Long
)
