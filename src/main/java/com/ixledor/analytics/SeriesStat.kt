package com.ixledor.analytics

/** Usable values in a period: how many, and their mean (null when there are none). */
data class SeriesStat(val n: Int, val mean: Double?)
