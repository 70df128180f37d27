package com.ixledor.ai

import com.ixledor.data.LabMarkerRow

/** Orders lab rows by marker key. */
class AiCoachLatestLabMarkersComparator : Comparator<LabMarkerRow> {
    /**
     * Ascending by `markerKey`. Equal keys return 0, so a stable sort keeps their input order.
     */
    override fun compare(a: LabMarkerRow, b: LabMarkerRow): Int = compareValues(a.markerKey, b.markerKey)
}
