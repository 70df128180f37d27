package com.ixledor.ingest

import androidx.health.connect.client.records.HeartRateRecord
import kotlin.jvm.internal.Ref

/**
 * Folds heart-rate samples into a running sum, sample count and maximum bpm.
 */
internal class HealthConnectHeartRateTotals(
    private val sum: Ref.LongRef,
    private val n: Ref.LongRef,
    private val max: Ref.LongRef,
) : (HeartRateRecord) -> Unit {
    override fun invoke(hr: HeartRateRecord) {
        for (s in hr.samples) {
            sum.element += s.beatsPerMinute
            n.element += 1
            // The max only rises from its starting value. A record with no samples leaves all
            // three untouched.
            if (s.beatsPerMinute > max.element) max.element = s.beatsPerMinute
        }
    }
}
