package com.ixledor.ui

/** Metric waist step down via the shared [waistCmStep]. */
internal class WaistCmDecrementUpdate(private val profile: ProfileStore) : () -> Unit {
    override fun invoke() {
        // Only the direction flag differs from the increment, so both share one step rule.
        profile.waistCm = waistCmStep(profile.waistCm, increase = false)
    }
}
