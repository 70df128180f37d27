/*
 * Returns the DisposableEffect result whose dispose callback stops DisplayPerformanceMonitor. It
 * belongs as the final expression of a DisposableEffect block.
 */
package com.ixledor.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.ixledor.testcentre.DisplayPerformanceMonitor

private inline fun DisposableEffectScope.stopDisplayMonitorOnDispose(): DisposableEffectResult = onDispose { DisplayPerformanceMonitor.stop() }
