package com.ixledor.analytics

import com.ixledor.data.DailyMetric

// Pairs every history day with the value the given field extractor yields for it (null values kept).
internal class AnalyzeImportedNights(private val hist: List<DailyMetric>) : Function1<Function1<DailyMetric, Double?>, List<Pair<String, Double?>>> { override fun invoke(field: Function1<DailyMetric, Double?>): List<Pair<String, Double?>> =
    hist.map { h -> h.day to field(h) }
}
