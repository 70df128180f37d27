package com.ixledor.analytics

/**
 * Why no graph this night, or "you have data".
 *
 *   - [NONE] — there is a profile to show.
 *   - [GATHERING_DATA] — no readable rhythm yet, or it stopped mid-night.
 *     Not a device-capability statement.
 *   - [DEVICE_NO_MOTION] — this device reports no motion events.
 *   - [DEVICE_BANKS_BEATS] — this device banks beats, so this night wasn't screened.
 */
enum class RhythmEmptyState(val raw: String) {
    /**
     * Raw values are camelCase strings set apart from the constant names. Renaming a constant
     * keeps its string; editing raw changes it.
     */
    NONE("none"),
    GATHERING_DATA("gatheringData"),
    DEVICE_NO_MOTION("deviceNoMotion"),
    DEVICE_BANKS_BEATS("deviceBanksBeats"),
}
