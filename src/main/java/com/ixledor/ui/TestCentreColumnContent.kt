/*
 * Composable that stacks one TestModeRow per mode visible for the is5MG variant, 12dp apart. Each
 * mode is first paired with its active flag, and that list decides whether a live log snapshot is
 * needed. Every row then gets the shared snapshot lines, its own mode's entries, its start time,
 * the current live state, and fresh toggle and export handlers.
 */
package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

// Column of test mode rows shown in the test centre screen.
internal class TestCentreColumnContent(
    private val is5MG: Boolean,
    private val vm: AppViewModel,
    private val testCentre: com.ixledor.testcentre.TestCentre,
    private val activeStrapId: String,
    private val live: androidx.compose.runtime.State<com.ixledor.ble.LiveState>,
    private val context: android.content.Context,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val pendingReport: androidx.compose.runtime.MutableState<PendingReport?>
) : (@Composable () -> Unit) {
    @Composable
    override fun invoke() {
        androidx.compose.foundation.layout.Column(
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The log snapshot is only remembered when at least one row
            // observes log revisions; otherwise the empty snapshot is used.
            val modesWithActive =
                com.ixledor.testcentre.TestCentreLayout
                    .visibleModes(is5MG)
                    .map { m -> m to testCentre.active(m.domain) }
            // True if any (mode, active) pair's refresh policy asks to observe log revisions. The
            // check stops at the first match.
            val anyRowObservesLog =
                modesWithActive.any { (m, on) ->
                    TestCentreLiveRefreshPolicy
                        .sources(m, on)
                        .observeLogRevision
                }
            val logSnapshot =
                if (anyRowObservesLog) {
                    // This remembered call only runs in one branch, so it enters or leaves
                    // composition whenever anyRowObservesLog changes.
                    rememberActiveLogSnapshot(vm.ble)
                } else {
                    TestCentreLogSnapshot.EMPTY
                }
            modesWithActive.forEach { (m, on) ->
                val ble = logSnapshot.lines
                // Entries are looked up by mode id, and orEmpty substitutes an empty value for a
                // mode with none.
                val captured = logSnapshot.byDomain[m.id].orEmpty()
                val startedAt = testCentre.startedAt(m.domain)
                val live0 = live.value

                // New ModeToggleAction and ExportPendingReport objects are built for each row on
                // every recomposition.
                TestModeRow(
                    mode = m,
                    active = on,
                    captured = ble,
                    capturedHeart = captured,
                    startedAtMs = startedAt,
                    live = live0,
                    activeStrapId = activeStrapId,
                    is5MG = is5MG,
                    vm = vm,
                    onToggle = ModeToggleAction(testCentre, m, context, scope, vm),
                    onExport = ExportPendingReport(scope, context, m, vm, pendingReport)
                )
            }
        }
    }
}
