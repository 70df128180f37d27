/*
 * Callback that clears the hypnogram scrub hit by setting it to null.
 */
package com.ixledor.ui

internal class ScrubClearFirst(
    private val scrub: androidx.compose.runtime.MutableState<ScrubHit?>,
) : () -> Unit {
    override fun invoke() {
        scrub.value = null
    }
}
