/*
 * Turns a string-to-double map into key/value pairs, following the map's iteration order.
 */
package com.ixledor.analytics

internal object AnalyzeOwnNights : Function1<Map<String, Double>, List<Pair<String, Double>>> { override fun invoke(m: Map<String, Double>): List<Pair<String, Double>> = m.entries.map { it.key to it.value } }
