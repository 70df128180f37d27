package com.ixledor.ui

/**
 * What the insights screens read from the journal and the daily rows; numericJournalSeries may be
 * omitted and then defaults to empty.
 */
internal data class InsightModel(
    val behaviours: Map<String, Set<String>>,
    val controls: Map<String, Set<String>>,
    /** per outcome: day -> value */
    val outcomeByDay: Map<Outcome, Map<String, Double>>,
    val seriesByOutcome: Map<Outcome, List<Pair<String, Double>>>,
    val numericJournalSeries: Map<String, Map<String, Double>> = emptyMap(),
)
