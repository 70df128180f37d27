package com.ixledor.oura

/** One night's run of hypnogram records, as closed by [OuraHypnogramAssembler]. */
class OuraHypnogramBurst(val records: List<OuraHypnogramRecord>) {
    /** Every phase with the ring timestamp of its own epoch: the record time plus 30 s per index. */
    val codes: List<OuraHypnogramCode>
        get() = records.flatMap { r -> r.phases.map { OuraHypnogramCode(it, r.ringTimestamp + it.index * SECONDS_PER_CODE) } }

    companion object {
        const val SECONDS_PER_CODE = 30L
    }
}
