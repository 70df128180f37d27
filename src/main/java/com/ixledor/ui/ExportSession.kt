/*
 * Exports one session to a file, shares it, finishes that session's IMU capture and reloads the
 * session list, all in a coroutine on the given scope. exportingSessionId holds the session's id
 * while the export runs. Failures show as a long toast and do not propagate.
 */
package com.ixledor.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.ixledor.R
import com.ixledor.testcentre.GroundTruthCollector
import com.ixledor.testcentre.GroundTruthCollector.SessionSummary
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ExportSession(
    private val session: SessionSummary,
    private val scope: CoroutineScope,
    private val exportingSessionId: MutableState<String?>,
    private val collector: GroundTruthCollector,
    private val vm: AppViewModel,
    private val context: Context,
    private val sessions: MutableState<List<SessionSummary>>,
) : () -> Unit {
    override fun invoke() {
        exportingSessionId.value = session.id
        scope.launch {
            try {
                // The steps run in order, so a throw from export or share skips finishing the
                // capture and reloading the list.
                val file = collector.export(vm.repo, session.id)
                collector.share(file)
                vm.ble.finishGroundTruthImuCapture(session.id)
                sessions.value = collector.sessions()
            } catch (e: Throwable) {
                // Cancellation is rethrown so the coroutine ends as cancelled and no failure toast
                // appears.
                if (e is CancellationException) throw e
                // For example, an IOException with no message becomes "IOException: unknown
                // error".
                val message = e.javaClass.simpleName + ": " + (e.message ?: "unknown error")
                Toast.makeText(context, context.getString(R.string.ground_truth_export_failed, message), Toast.LENGTH_LONG).show()
            } finally {
                // Cleared on success, failure or cancellation alike.
                exportingSessionId.value = null
            }
        }
    }
}
