/*
 * Function object mapping each HrSample to its ts timestamp.
 */
package com.ixledor.analytics

import com.ixledor.data.HrSample

internal object AnalyzeDayHrTs : Function1<HrSample, Long> { override fun invoke(h: HrSample): Long = h.ts }
