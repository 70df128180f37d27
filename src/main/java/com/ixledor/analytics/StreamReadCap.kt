package com.ixledor.analytics

/** Row caps for one windowed stream read (as [AnalyticsEngine.daySliceFromNight]'s pool limit). */
object StreamReadCap {
    const val HR: Int = 200_000
}
