package com.ixledor.ui

/** Label for the accent-color picker. */
internal object AccentColorLabel : (AccentColor) -> String {
    /**
     * Uses the enum's own label property rather than a string resource.
     */
    override fun invoke(it: AccentColor): String = it.label
}
