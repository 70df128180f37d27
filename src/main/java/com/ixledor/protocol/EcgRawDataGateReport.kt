package com.ixledor.protocol

/**
 * Outcome of turning on the MG raw ECG data gate: [Verdict.CONFIRMED] when realtime raw records with
 * signal arrived, [Verdict.NO_SIGNAL] when they arrived flat, [Verdict.NO_RECORDS] when none came.
 */
data class EcgRawDataGateReport(val verdict: Verdict, val summary: String) {
    enum class Verdict { CONFIRMED, NO_SIGNAL, NO_RECORDS }
}
