/*
 * Closes the reading view by setting the held conversation to null.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class DismissReadingAction(
    private val reading: MutableState<HealthYantraConversation?>,
) : () -> Unit {
    override fun invoke() {
        reading.value = null
    }

}
