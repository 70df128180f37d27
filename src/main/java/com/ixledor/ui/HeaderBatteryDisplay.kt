package com.ixledor.ui

/**
 * Derives what the header reports as its device battery tile, from the active
 * data source rather than a hardcoded device.
 *   • A non-WHOOP source without a ring % → [NotActiveDevice].
 *   • A WHOOP strap is active → the strap's own live battery. [Offline]
 *     while not connected; [Pending] while connected but the first battery
 *     read hasn't landed yet.
 *   • Another source with a ring % → that ring battery %.
 * Pure + parameterised (source flag, connection state, nullable percentages) so
 * all callers derive the identical label. [Charge] carries the percent + an
 * `isRing` flag so the caller can pick a fitting description for the ring case.
 */
object HeaderBatteryDisplay {

    /** What the header battery tile should render. */
    sealed class State {
        /** Not the active device and no ring percentage available. */
        data object NotActiveDevice : State()

        /** Active WHOOP strap not connected. */
        data object Offline : State()

        /**
         * Active WHOOP strap connected but its first battery percentage has not
         * arrived yet. This is distinct from [Offline].
         */
        data object Pending : State()

        /**
         * A reported battery percentage. [isRing] is true for a non-WHOOP
         * ring; false for the live strap value.
         */
        data class Charge(val pct: Double, val isRing: Boolean) : State()
    }

    /**
     * [activeIsWhoop] = the resolved active source is a strap. [ringPct] is
     * the latest non-WHOOP ring % (nullable); [strapPct] is the live strap battery.
     */
    fun resolve(
        activeIsWhoop: Boolean,
        connected: Boolean,
        strapPct: Double?,
        ringPct: Int?,
    ): State = when {
        // For a non-WHOOP source, connection and strap % are ignored. A ring 72 gives Charge(72.0,
        // isRing = true), and no ring % gives NotActiveDevice.
        !activeIsWhoop ->
            ringPct?.let { State.Charge(it.toDouble(), isRing = true) } ?: State.NotActiveDevice
        // This is checked before strapPct, so a leftover strap % while disconnected still shows
        // Offline.
        !connected -> State.Offline
        // Connected but no battery read yet shows as Pending, not Offline.
        strapPct == null -> State.Pending
        else -> State.Charge(strapPct, isRing = false)
    }
}
