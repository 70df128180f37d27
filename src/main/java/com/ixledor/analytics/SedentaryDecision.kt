package com.ixledor.analytics

/** Result of a sedentary check. */
data class SedentaryDecision(
    val shouldBuzz: Boolean,
    val buzzLoops: Int,
    val bout: InactivityPeriod?,
    val nextState: SedentaryState,
)
