/*
 * Field extractor returning a daily metric's respRateBpm, which may be null.
 */
package com.ixledor.analytics

import com.ixledor.data.DailyMetric

internal object AnalyzeRespHistory : Function1<DailyMetric, Double?> { override fun invoke(h: DailyMetric): Double? = h.respRateBpm }
