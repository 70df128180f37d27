/*
 * Field extractor returning restingHr as a Double; a null value stays null.
 */
package com.ixledor.analytics

import com.ixledor.data.DailyMetric

internal object AnalyzeRhrHistory : Function1<DailyMetric, Double?> { override fun invoke(h: DailyMetric): Double? = h.restingHr?.toDouble() }
