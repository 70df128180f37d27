/*
 * Confirm button that clears the shared confirming flag, then disables deep data through the view
 * model's ble object.
 */
package com.ixledor.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DeepDataDisableButton(
    private val vm: AppViewModel,
    private val confirmingDeepDataDisable: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
                confirmingDeepDataDisable.value = false
                vm.ble.disableWhoop5DeepData()
            },
            content = `ComposableSingletons$SettingsScreenKt`.INSTANCE.`getLambda_5$app_fullDebug`(),
        )
    }
}
