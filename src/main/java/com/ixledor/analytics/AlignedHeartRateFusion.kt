/*
 * Filters samples to the half-open window [from, to) with finite bpm in 20–250 and a non-blank
 * origin, then groups them by exact timestamp in ascending order, emitting one median point per
 * timestamp reported by at least two origins.
 */
package com.ixledor.analytics

/**
 * Optional same-time overlap helper for heart-rate reconciliation. Raw timestamps are
 * preserved and only exact same-timestamp observations from different origins are compared.
 */
object AlignedHeartRateFusion {
    data class Sample(val timestamp: Long, val bpm: Double, val origin: String)
    data class Point(val timestamp: Long, val bpm: Double, val origins: List<String>)

    fun resolve(samples: List<Sample>, from: Long, to: Long): List<Point> {
        /**
         * An empty or inverted window yields no points.
         */
        if (from >= to) return emptyList()
        return samples.asSequence()
            .filter { it.timestamp >= from && it.timestamp < to && it.bpm.isFinite() && it.bpm in 20.0..250.0 && it.origin.isNotBlank() }
            .groupBy { it.timestamp }
            .toSortedMap()
            .mapNotNull { (timestamp, values) ->
                val perSource = values.groupBy { it.origin }
                if (perSource.size < 2) return@mapNotNull null
                // Each origin's distinct readings reduce to one median, so repeated equal values
                // don't weigh more; e.g. 70, 70, 74 gives 72.
                val medians = perSource.values.map { sourceValues ->
                    sourceValues.map { it.bpm }.distinct().median()
                }
                Point(timestamp, medians.median(), perSource.keys.sorted())
            }
    }

    private fun List<Double>.median(): Double {
        val sorted = sorted()
        val mid = sorted.size / 2
        return if (sorted.size % 2 == 0) (sorted[mid - 1] + sorted[mid]) / 2 else sorted[mid]
    }
}
