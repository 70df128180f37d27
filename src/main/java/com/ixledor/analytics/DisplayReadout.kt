package com.ixledor.analytics

/**
 * Pulls the most-recent `deviceMetrics ` / `frameSummary ` payloads out of the tagged log
 * tail, scanning from the newest line backwards.
 */
object DisplayReadout {

    /** The trimmed text after the last non-empty `deviceMetrics ` marker, or null. */
    fun deviceMetricsNow(taggedTail: List<String>): String? = taggedTail
        .asReversed()
        .mapNotNull { line ->
            val idx = line.indexOf("deviceMetrics ")
            // A blank payload becomes null, so that line is dropped and an older one is used.
            // Within a line, indexOf takes the first marker.
            if (idx < 0) null else line.substring(idx + "deviceMetrics ".length).trim().takeIf { it.isNotEmpty() }
        }
        .firstOrNull()

    /** The trimmed text after the last non-empty `frameSummary ` marker, or null. */
    fun frameSummaryNow(taggedTail: List<String>): String? = taggedTail
        .asReversed()
        .mapNotNull { line ->
            val idx = line.indexOf("frameSummary ")
            // As in deviceMetricsNow, a line like "frameSummary   " gives null and the next older
            // line is tried.
            if (idx < 0) null else line.substring(idx + "frameSummary ".length).trim().takeIf { it.isNotEmpty() }
        }
        .firstOrNull()
}
