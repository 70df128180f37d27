/*
 * Wraps startWriteback as a no-argument function object, capturing the scope, context, view model
 * and both permission launchers it needs, so a caller can pass it as a plain () -> Unit handler.
 */
package com.ixledor.ui

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher

import kotlinx.coroutines.CoroutineScope

/// Starts Health Connect write-back.
internal class HcWritebackStart(
    private val scope: CoroutineScope,
    private val context: Context,
    private val hcVo2MaxPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    private val vm: AppViewModel,
    private val hcWritePermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // Each invocation forwards the captured values unchanged, so repeated calls run
        // startWriteback again each time.
        startWriteback(scope, context, hcVo2MaxPermissionLauncher, vm, hcWritePermissionLauncher)
    }
}
