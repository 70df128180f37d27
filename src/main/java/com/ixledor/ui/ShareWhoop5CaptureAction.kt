/*
 * Click callback that marks the UI busy, then shares the raw capture from a coroutine, using flags
 * read from live state. The busy flag is cleared in a finally block.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ixledor.ble.LiveState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ShareWhoop5CaptureAction(
    private val scope: CoroutineScope,
    private val rawCaptureBusyDelegate: MutableState<Boolean>,
    private val context: Context,
    private val liveDelegate: State<LiveState>,
) : () -> Unit {
    override fun invoke() {
        // This is set before the launch so the busy state shows at once.
        rawCaptureBusyDelegate.value = true
        scope.launch {
            try {
                // Both flags are read when the coroutine gets here, not at the moment of the
                // click.
                LogExport.shareWhoop5Capture(
                    context,
                    liveDelegate.value.whoop5Detected,
                    liveDelegate.value.encryptedBond,
                )
            } finally {
                // Because this runs in finally, the busy flag resets even when sharing fails or
                // the coroutine is cancelled.
                rawCaptureBusyDelegate.value = false
            }
        }
    }
}
