/*
 * Selector yielding a detected sleep's length, computed as end minus start.
 */
package com.ixledor.analytics

internal object LongestProvidedDuration : Function1<DetectedSleep, Comparable<*>?> { override fun invoke(it: DetectedSleep): Comparable<*>? = it.end - it.start }
