package com.ixledor.protocol

/** Result of the strap's arrhythmia check; an unlisted code (0: none yet) has no entry. */
enum class EcgArrhythmiaCheckResult(val raw: Int) {
    NORMAL(1),
    POSSIBLE_AFIB(2),
    INCONCLUSIVE(3);

    companion object {
        fun from(raw: Int): EcgArrhythmiaCheckResult? = entries.firstOrNull { it.raw == raw }
    }
}
