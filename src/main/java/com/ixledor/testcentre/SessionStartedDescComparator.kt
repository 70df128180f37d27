/*
 * Orders session summaries newest first by comparing startedAtMs with the arguments swapped.
 */
package com.ixledor.testcentre

internal class SessionStartedDescComparator : Comparator<GroundTruthCollector.SessionSummary> {
    override fun compare(
        a: GroundTruthCollector.SessionSummary,
        b: GroundTruthCollector.SessionSummary,
    ): Int = compareValues(b.startedAtMs, a.startedAtMs)
}
