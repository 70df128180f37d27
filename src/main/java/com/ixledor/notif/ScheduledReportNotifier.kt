package com.ixledor.notif

import kotlin.math.roundToInt

/**
 * Rounds a score to an integer for notification copy, or null when there is no score.
 */
fun Double?.scorePctOrNull(): Int? = this?.let { it.roundToInt() }
