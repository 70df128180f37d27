/*
 * Boolean toggle callback that first updates the Compose state, then passes the same value to the
 * view model's setBanisterEffort.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class BanisterEffortChanged(private val vm: AppViewModel, private val banisterEffort: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        banisterEffort.value = value
        vm.setBanisterEffort(value)
    }
}
