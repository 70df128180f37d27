package com.ixledor.analytics

import com.ixledor.data.StepSample

/** Step ticks from the strap's running step counter. */
object StepsCounter {

    /**
     * Ticks counted across the samples (in time order): each rise of the counter adds its
     * difference, a drop (counter reset) adds the new value. Null with fewer than two samples.
     */
    fun stepsInWindow(samples: List<StepSample>): Long? {
        if (samples.size < 2) return null
        val sorted = samples.sortedBy { it.ts }
        var total = 0L
        for (i in 1 until sorted.size) {
            val prev = sorted[i - 1].counter.toLong()
            val cur = sorted[i].counter.toLong()
            total += if (cur >= prev) cur - prev else cur
        }
        return total
    }
}
