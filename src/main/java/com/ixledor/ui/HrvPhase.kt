package com.ixledor.ui

/**
 * This is private at top level, so only this file can use it.
 */
private enum class HrvPhase {
    Idle,
    Capturing,
    Done,
}
