package com.ixledor.protocol

/**
 * Decoded "Labrador" ECG packet from an R17 strap.
 */
data class LabradorR17(
    val packetType: Int,
    val headerSecondary: Int,
    val sequence: Long,
    val strapSeconds: Long,
    val subseconds: Int,
    val signalQuality: EcgSignalQuality,
    val signalQualityRaw: Int,
    val flags: EcgLabradorFlags,
    val arrhythmiaCheckResult: EcgArrhythmiaCheckResult?,
    val arrhythmiaCheckResultRaw: Int,
    val classifierState: Int,
    val progress: EcgHeartKeyProgress,
    val unreadable: EcgUnreadableMask,
    val averageHR: Int,
    val liveHR: Int,
    val variabilityRaw: Int?,
    val reserved: Int,
    val sampleCount: Int,
    val samples: List<Int>,
    val tail: List<Int>,
) {
    /** Skin contact, as reported by the packet flags. */
    val presence: Boolean get() = flags.presence

    /** Terminal classifier result delivered (progress 100 or classifier state 2). */
    val isTerminal: Boolean get() = progress.raw == 100 || classifierState == 2

    /** Classifier invalidated (progress raw 255). */
    val isInvalid: Boolean get() = progress.raw == 255
}
