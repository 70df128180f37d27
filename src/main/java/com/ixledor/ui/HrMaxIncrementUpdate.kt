package com.ixledor.ui

/** [StepperField] increment: one beat on the max override on the [ProfileStore] property. */
internal class HrMaxIncrementUpdate(private val profile: ProfileStore) : () -> Unit {
    override fun invoke() {
        // Exactly one beat per tap, mirroring the decrement.
        profile.hrMaxOverride = profile.hrMaxOverride + 1
    }
}
