package com.ixledor.analytics

/** The priors, one per (behavior, natural outcome), keyed for lookup. */
object DoseResponsePriors {

    /**
     * The outcome a behavior is modeled against when the caller asks for "the"
     * response: alcohol → Charge, caffeine → HRV.
     */
    fun defaultOutcome(behavior: DosedBehavior): String = when (behavior) {
        // These names must match the table's outcome strings exactly, or prior(behavior) returns
        // null.
        DosedBehavior.ALCOHOL -> "Charge"
        DosedBehavior.CAFFEINE -> "HRV"
    }

    fun prior(behavior: DosedBehavior, outcome: String): DoseResponsePrior? =
        table.firstOrNull { it.behavior == behavior && it.outcome == outcome }

    fun prior(behavior: DosedBehavior): DoseResponsePrior? =
        prior(behavior, defaultOutcome(behavior))

    /**
     * Only the first row per (behavior, outcome) is ever found; each slope sits inside its clamps.
     */
    internal val table: List<DoseResponsePrior> = listOf(
        DoseResponsePrior(DosedBehavior.ALCOHOL, "Charge", slopePerUnit = -5.0, -15.0, 2.0),
        DoseResponsePrior(DosedBehavior.CAFFEINE, "HRV", slopePerUnit = -4.0, -20.0, 4.0),
    )
}
