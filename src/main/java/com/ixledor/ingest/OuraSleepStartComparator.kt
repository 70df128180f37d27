/*
 * Puts SleepAcc entries in chronological order by comparing their startTs values with
 * compareValues, earliest first.
 */
package com.ixledor.ingest

import kotlin.comparisons.compareValues

internal class OuraSleepStartComparator : Comparator<WearableExportImporter.SleepAcc> { override fun compare(a: WearableExportImporter.SleepAcc, b: WearableExportImporter.SleepAcc) = compareValues(a.startTs, b.startTs) }
