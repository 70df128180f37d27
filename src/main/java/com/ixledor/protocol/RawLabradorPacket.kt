package com.ixledor.protocol

/**
 * Parsed metadata for a single Labrador raw ECG sensor packet.
 */
data class RawLabradorPacket(
    val header: EcgStatusHeader,
    val rawECGDataRaw: List<Int>,
    val numberOfLeadsOffSamples: Int,
    val leadsOffIRaw: List<Int>,
    val leadsOffQRaw: List<Int>,
    val padding: List<Int>,
) {
    /**
     * Integer division drops any remainder, e.g. 31 bytes over 10 samples gives 3; with zero
     * samples this returns null instead of dividing by zero.
     */
    val bytesPerSample: Int?
        get() = if (header.numberOfECGSamples > 0) {
            rawECGDataRaw.size / header.numberOfECGSamples
        } else {
            null
        }
}
