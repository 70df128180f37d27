package com.ixledor.ui

/**
 * Display text for a window chip.
 */
internal object WindowLabel : (LabWindow) -> String {
    /**
     * Holds no state, so one shared instance serves every chip.
     */
    override fun invoke(it: LabWindow) = it.label
}
