/*
 * Writes each consent checkbox change straight into the shared consent state, unchanged.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

/** Consent-change callback. */
internal class OuraConsentChange(
    private val ouraConsentDelegate: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) { ouraConsentDelegate.value = it }
}
