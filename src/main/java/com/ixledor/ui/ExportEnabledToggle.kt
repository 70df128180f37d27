/*
 * Turns the debug export on or off: updates the switch state and the export setting, then asks
 * DebugExportScheduler to reschedule.
 */
package com.ixledor.ui

import android.content.Context

import androidx.compose.runtime.MutableState

internal class ExportEnabledToggle(
    private val settings: DebugExportSettings,
    private val context: Context,
    private val enabled: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        enabled.value = v
        settings.enabled = v
        DebugExportScheduler.reschedule(context)
    }
}
