/*
 * Orders export segments by startTs ascending, so the earliest-starting segment sorts first.
 */
package com.ixledor.testcentre

internal class SegmentStartComparator : Comparator<ImuSessionFileStore.ExportSegment> {
    override fun compare(a: ImuSessionFileStore.ExportSegment, b: ImuSessionFileStore.ExportSegment): Int =
        compareValues(a.startTs, b.startTs)
}
