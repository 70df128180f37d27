/*
 * Function object mapping each GravitySample to its ts timestamp.
 */
package com.ixledor.analytics

import com.ixledor.data.GravitySample

internal object AnalyzeDayGravTs : Function1<GravitySample, Long> { override fun invoke(g: GravitySample): Long = g.ts }
