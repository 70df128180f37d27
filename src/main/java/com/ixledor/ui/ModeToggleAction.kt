/*
 * Switch handler for one test mode row. The test centre's domain state changes first. Only
 * display-domain toggles then touch the shared DisplayPerformanceMonitor object, whose provider is
 * assigned before start.
 */
package com.ixledor.ui

import com.ixledor.testcentre.DisplayPerformanceMonitor
import kotlinx.coroutines.launch

// Toggles a test mode's domain; the display domain also starts or stops
// the display performance monitor.
internal class ModeToggleAction(
    private val testCentre: com.ixledor.testcentre.TestCentre,
    private val mode: com.ixledor.testcentre.TestMode,
    private val context: android.content.Context,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val vm: AppViewModel
) : ((Boolean) -> Unit) {
    override fun invoke(on: Boolean) {
        if (on) testCentre.activate(mode.domain) else testCentre.deactivate(mode.domain)
        if (mode.domain == com.ixledor.testcentre.TestDomain.DISPLAY) {
            if (on) {
                // Assigned before start, so the monitor already holds a provider for this view
                // model when it begins.
                DisplayPerformanceMonitor.dataVolumeProvider = DataVolumeProvider(vm)
                DisplayPerformanceMonitor.start(context, DisplayStatusListener(vm))
                // The loop runs in the caller's scope and is cancelled along with it.
                scope.launch(block = DisplayVolumeLoop())
            } else {
                DisplayPerformanceMonitor.stop()
            }
        }
    }
}
