/*
 * Function object mapping each StepSample to its ts timestamp.
 */
package com.ixledor.analytics

import com.ixledor.data.StepSample

internal object AnalyzeDayStepsTs : Function1<StepSample, Long> { override fun invoke(s: StepSample): Long = s.ts }
