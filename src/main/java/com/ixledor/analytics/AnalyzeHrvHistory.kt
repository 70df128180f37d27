/*
 * Field extractor returning a daily metric's avgHrv, which may be null.
 */
package com.ixledor.analytics

import com.ixledor.data.DailyMetric

internal object AnalyzeHrvHistory : Function1<DailyMetric, Double?> { override fun invoke(h: DailyMetric): Double? = h.avgHrv }
