package com.ixledor.ui

/** Metric waist step up via the shared [waistCmStep]. */
internal class WaistCmIncrementUpdate(private val profile: ProfileStore) : () -> Unit {
    override fun invoke() {
        // Same helper as the decrement, so up and down steps stay symmetric.
        profile.waistCm = waistCmStep(profile.waistCm, increase = true)
    }
}
