package com.ixledor.ui

/**
 * Start/end callback that ignores both values and does nothing.
 */
internal object NightNavHeaderIgnoreWindow : (kotlin.Long, kotlin.Long) -> Unit {
    override fun invoke(
        start: kotlin.Long,
        end: kotlin.Long,
    ) {}
}
