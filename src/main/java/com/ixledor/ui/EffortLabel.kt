package com.ixledor.ui

// Formats an effort value for the given effort scale.
internal class EffortLabel(
    private val effortScale: EffortScale,
) : Function1<Double, String> {
    /**
     * The scale is fixed per instance; another scale needs another EffortLabel.
     */
    override fun invoke(it: Double): String =
        UnitFormatter.effortDisplay(it, effortScale)
}
