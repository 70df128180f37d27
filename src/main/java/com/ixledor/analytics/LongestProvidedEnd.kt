package com.ixledor.analytics

// Selector on the session end, used as the tie-break after the duration selector.
internal object LongestProvidedEnd : Function1<DetectedSleep, Comparable<*>?> { override fun invoke(s: DetectedSleep): Comparable<*>? = s.end }
