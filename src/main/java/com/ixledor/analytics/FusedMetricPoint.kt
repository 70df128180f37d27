package com.ixledor.analytics

/**
 * One day's value of [metric] fused from several sources. [contributors] come winner first: the
 * first is the value shown, with the [Contributor.reason] it won on.
 */
data class FusedMetricPoint(val metric: String, val contributors: List<Contributor>) {
    data class Contributor(val source: FusionSource, val value: Double, val reason: String)
}
