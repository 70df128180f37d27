package com.ixledor.protocol

/** State of the strap's arrhythmia classifier; 2 means its result is final. */
enum class EcgArrhythmiaCheckStatus(val raw: Int) {
    IDLE(0),
    RUNNING(1),
    DONE(2);

    companion object {
        fun from(raw: Int): EcgArrhythmiaCheckStatus? = entries.firstOrNull { it.raw == raw }
    }
}
