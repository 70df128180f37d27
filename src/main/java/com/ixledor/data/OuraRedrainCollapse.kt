/*
 * Removes Oura-channel RR beats that repeat an earlier batch within a few seconds. Runs of
 * adjacent beats sharing a timestamp are split by Oura channel code. Each split of at least
 * minimumRun beats gets a signature built from the channel and its RR values in order. A signature
 * seen again too soon marks that split's indices dropped, and the final filter removes them.
 */
package com.ixledor.data

import com.ixledor.protocol.RrSourceChannel

object OuraRedrainCollapse {

    /**
     * Drops Oura runs that repeat an earlier same-channel run (same RR values) within
     * [withinSeconds]. Returns [beats] unchanged when nothing is dropped.
     */
    fun withoutRedrainedRuns(
        beats: List<RrInterval>,
        withinSeconds: Long = 2L,
        minimumRun: Int = 3,
    ): List<RrInterval> {
        if (minimumRun <= 1 || withinSeconds <= 0L) return beats
        if (beats.size <= minimumRun) return beats

        val lastKept = HashMap<String, Long>()
        val dropped = HashSet<Int>()

        var i = 0
        while (i < beats.size) {
            val ts = beats[i].ts
            var j = i
            // Only adjacent equal timestamps form one group, so an unsorted list can split a run.
            while (j < beats.size && beats[j].ts == ts) j++

            val byChannel = LinkedHashMap<Int, MutableList<Int>>()
            for (k in i until j) {
                val code = beats[k].srcChannel
                if (RrSourceChannel.fromCode(code)?.isOura == true) {
                    byChannel.getOrPut(code!!) { ArrayList() }.add(k)
                }
            }

            for ((code, indices) in byChannel) {
                if (indices.size < minimumRun) continue
                val signature = buildString {
                    append(code)
                    append(':')
                    indices.joinTo(this, ",") { beats[it].rrMs.toString() }
                }
                val prev = lastKept[signature]
                // With withinSeconds 2 and a signature kept at ts 100, a repeat at 102 is dropped.
                // A repeat at 103 is kept and becomes the new reference.
                val isRedrain = prev != null && (ts - prev) in 1..withinSeconds
                if (isRedrain) {
                    dropped.addAll(indices)
                } else {
                    // A dropped repeat leaves this entry unchanged, so the window is always
                    // measured from the last kept run.
                    lastKept[signature] = ts
                }
            }
            i = j
        }

        if (dropped.isEmpty()) return beats
        return beats.filterIndexed { idx, _ -> idx !in dropped }
    }
}
