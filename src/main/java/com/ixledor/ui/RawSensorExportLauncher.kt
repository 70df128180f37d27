/*
 * Callback that starts the raw sensor export as a coroutine in the supplied scope, so invoke
 * returns without waiting for it.
 */
package com.ixledor.ui

import android.content.Context

import com.ixledor.ingest.RawSensorExport

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RawSensorExportLauncher(
    private val scope: CoroutineScope,
    private val context: Context,
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        // Each call launches a separate export job, vm.activeStrapId is read when the coroutine
        // body runs, and cancelling the scope cancels the job.
        scope.launch { RawSensorExport.export(context, vm.repo, vm.activeStrapId) }
    }
}
