package com.ixledor.protocol

/** The 17-byte ECG status header that leads a Labrador ECG payload ([Whoop5Ecg.decodeHeader]). */
data class EcgStatusHeader(
    val signalQuality: EcgSignalQuality,
    val signalQualityRaw: Int,
    val currentAlgorithmVersion: Int,
    val isHeartKeyOn: Boolean,
    val isAFibAlgoTelemetryOn: Boolean,
    val isArrhythmiaResultTelemetryOn: Boolean,
    val isHighHRLowHRNotificationsOn: Boolean,
    val arrhythmiaCheckResult: EcgArrhythmiaCheckResult?,
    val arrhythmiaCheckResultRaw: Int,
    val arrhythmiaCheckStatus: EcgArrhythmiaCheckStatus?,
    val arrhythmiaCheckStatusRaw: Int,
    val heartKeyProgress: EcgHeartKeyProgress,
    val skipInitialEcgCount: Int,
    val beatsProcessed: Int,
    val beatsCorrectlyProcessed: Int,
    val heartRateBPM: Int,
    val heartRateReliability: Int,
    val hrvMs: Int,
) {
    /** ECG samples in the raw block after the header: the count at header byte 9. */
    val numberOfECGSamples: Int get() = skipInitialEcgCount
}
