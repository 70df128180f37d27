package com.ixledor.analytics

/**
 * Single-behavior effect: how a tag changes one next-day outcome.
 */
data class BehaviorEffect(
    val behavior: String,
    val outcome: String,
    val meanWith: Double,
    val meanWithout: Double,
    val delta: Double,
    val pctChange: Double?,
    val nWith: Int,
    val nWithout: Int,
    val cohensD: Double,
    val pApprox: Double,
    val significant: Boolean,
)
