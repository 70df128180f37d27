package com.ixledor.analytics

/** Outcome of a nap-detection pass (see [NapDecision]). */
enum class NapVerdict {
    /** Nap detection is switched off ([NapConfig.enabled]). */
    DISABLED,
    /** No still, settled window of nap length. */
    NONE,
    /** A nap was found; [NapDecision.candidate] holds it. */
    NAP,
}
