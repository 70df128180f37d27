/*
 * Maps a sleep session to its (startTs, endTs) pair, start first.
 */
package com.ixledor.analytics

import com.ixledor.data.SleepSession

internal object AnalyzeSleepKept : Function1<SleepSession, Pair<Long, Long>> { override fun invoke(s: SleepSession): Pair<Long, Long> = s.startTs to s.endTs }
