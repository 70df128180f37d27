/*
 * Switch callback that copies the illness-watch choice into Compose state, then forwards it to
 * vm.setIllnessWatchEnabled.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class IllnessWatchToggle(
    private val vm: AppViewModel,
    private val illnessWatch: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(s: Boolean) {
        illnessWatch.value = s
        vm.setIllnessWatchEnabled(s)
    }
}
