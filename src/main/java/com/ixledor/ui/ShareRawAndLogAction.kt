/*
 * Click callback that marks the UI busy, then exports the BLE log text in a coroutine and passes
 * it to the share helper. The detection and encrypted-bond flags come from live state. The busy
 * flag is cleared in a finally block.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ixledor.ble.LiveState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ShareRawAndLogAction(
    private val scope: CoroutineScope,
    private val rawAndLogBusyDelegate: MutableState<Boolean>,
    private val context: Context,
    private val vm: AppViewModel,
    private val liveDelegate: State<LiveState>,
) : () -> Unit {
    override fun invoke() {
        // This is set before the launch so the busy state shows at once, before the coroutine
        // runs.
        rawAndLogBusyDelegate.value = true
        scope.launch {
            try {
                val logText = vm.ble.exportLogText()
                // Live state is read when the coroutine reaches this call, not at the moment of
                // the click.
                LogExport.shareRawAndLog(
                    context,
                    logText,
                    liveDelegate.value.whoop5Detected,
                    liveDelegate.value.encryptedBond,
                )
            } finally {
                // Because this runs in finally, the busy flag drops back even if the export or the
                // share throws, or the coroutine is cancelled.
                rawAndLogBusyDelegate.value = false
            }
        }
    }
}
