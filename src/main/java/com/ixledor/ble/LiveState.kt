package com.ixledor.ble

/**
 * What the strap link shows right now: link and bond, the latest heart rate and R-R intervals,
 * battery and wear, and the progress of the history sync. Times are epoch seconds.
 */
data class LiveState(
    val scanning: Boolean = false,
    val connected: Boolean = false,
    val bonded: Boolean = false,
    val encryptedBond: Boolean = false,
    val whoop5Detected: Boolean = false,
    val pairingHint: String? = null,
    val bondPrompt: String? = null,
    val strapFirmware: String? = null,
    val strapSerial: String? = null,
    val advertisingName: String? = null,
    val renameStatus: String? = null,
    val heartRate: Int? = null,
    val rr: List<Int> = emptyList(),
    val streamingLiveHR: Boolean = false,
    val worn: Boolean = false,
    val batteryPct: Double? = null,
    val batteryMv: Int? = null,
    val charging: Boolean? = null,
    val standardBatteryIncreasing: Boolean = false,
    val packSocPct: Int? = null,
    val backfilling: Boolean = false,
    val historyPendingSync: Boolean = false,
    val historySyncExperimental: Boolean = false,
    val historyLayoutVersion: Int? = null,
    val syncChunksThisSession: Int = 0,
    val pagesBehindAtConnect: Int? = null,
    val lastSyncAt: Long? = null,
    val lastSyncError: String? = null,
    val rebootInProgress: Boolean = false,
    val deepPacketsThisSession: Int = 0,
    val r22FlagsAccepted: Int = 0,
    /** Double taps the strap reported on this link. */
    val doubleTaps: Int = 0,
)
