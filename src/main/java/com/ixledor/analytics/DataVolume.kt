/*
 * Bundles row, day and workout counts into one value; only lastRenderRows may be null.
 */
package com.ixledor.analytics

data class DataVolume(val dbRows: Int, val importedDays: Int, val workouts: Int, val lastRenderRows: Int?)
