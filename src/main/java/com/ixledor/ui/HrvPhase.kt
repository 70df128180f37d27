package com.ixledor.ui

/**
 * The phase of a 60-second HRV snapshot.
 */
internal enum class HrvPhase {
    Idle,
    Capturing,
    Done,
}
