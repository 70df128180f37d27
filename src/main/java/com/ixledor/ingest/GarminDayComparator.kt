/*
 * Sorts DayAcc entries ascending by day, with the comparison delegated to compareValues.
 */
package com.ixledor.ingest

import kotlin.comparisons.compareValues

internal class GarminDayComparator : Comparator<WearableExportImporter.DayAcc> { override fun compare(a: WearableExportImporter.DayAcc, b: WearableExportImporter.DayAcc) = compareValues(a.day, b.day) }
