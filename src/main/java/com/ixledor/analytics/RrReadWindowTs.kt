/*
 * Function object mapping each RrInterval to its ts timestamp.
 */
package com.ixledor.analytics

import com.ixledor.data.RrInterval

internal object RrReadWindowTs : Function1<RrInterval, Long> { override fun invoke(r: RrInterval): Long = r.ts }
