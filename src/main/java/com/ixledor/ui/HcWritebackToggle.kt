/*
 * Handles a Boolean switch change: the new value is always stored through the view model, and only
 * a true value then calls startWriteback with the captured scope, context, launchers and view
 * model.
 */
package com.ixledor.ui

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher

import kotlinx.coroutines.CoroutineScope

/// Write-back switch handler: stores the choice and starts write-back when it is turned on.
internal class HcWritebackToggle(
    private val vm: AppViewModel,
    private val scope: CoroutineScope,
    private val context: Context,
    private val hcVo2MaxPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    private val hcWritePermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
) : (Boolean) -> Unit {
    override fun invoke(new: Boolean) {
        // Stored first, so turning the switch off only saves false and calls nothing else here.
        vm.setHealthConnectWriteBack(new)
        if (new) {
            startWriteback(scope, context, hcVo2MaxPermissionLauncher, vm, hcWritePermissionLauncher)
        }
    }
}
