package com.ixledor.oura

/** Heart rate derived from drained IBIs, for history that carries no live HR. */
object OuraIbiHr {
    /**
     * One [OuraHR] per IBI record (the IBIs sharing one ring timestamp), in first-seen order:
     * 60000 / the record's median IBI, rounded; the median IBI rides along as [OuraHR.ibiMs].
     */
    fun perRecordMedianHR(ibis: List<OuraIBI>): List<OuraHR> =
        ibis.groupBy { it.ringTimestamp }.mapNotNull { (rt, rec) ->
            val sorted = rec.map { it.ibiMs }.filter { it > 0 }.sorted()
            if (sorted.isEmpty()) return@mapNotNull null
            val n = sorted.size
            val median = if (n % 2 == 1) sorted[n / 2] else (sorted[n / 2 - 1] + sorted[n / 2]) / 2
            OuraHR(rt, Math.round(60_000.0 / median).toInt(), median)
        }
}
