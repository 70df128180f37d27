package com.ixledor.ui

/**
 * Pill labels for each HRV window option.
 */
internal val HrvWindowLabel: (HrvWindow) -> String = { w -> if (w == HrvWindow.DEEP_SLEEP) "Deep sleep" else "Night" }
