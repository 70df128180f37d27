package com.ixledor.ui

/** [StepperField] decrement: one beat off the max override on the [ProfileStore] property. */
internal class HrMaxDecrementUpdate(private val profile: ProfileStore) : () -> Unit {
    override fun invoke() {
        // Exactly one beat per tap, read and written through the profile property.
        profile.hrMaxOverride = profile.hrMaxOverride - 1
    }
}
