/*
 * A suspending CoroutineScope extension that only delegates to
 * DisplayPerformanceMonitor.emitDataVolume.
 */
package com.ixledor.ui

import com.ixledor.testcentre.DisplayPerformanceMonitor
import kotlinx.coroutines.CoroutineScope

private suspend inline fun CoroutineScope.emitDisplayDataVolume() {
    DisplayPerformanceMonitor.emitDataVolume()
}
