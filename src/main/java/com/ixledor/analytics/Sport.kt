package com.ixledor.analytics

/** A sport a workout can be started as; distance sports can record a GPS route. */
data class Sport(val name: String, val distance: Boolean = false) {
    fun isDistanceSport(): Boolean = distance
}
