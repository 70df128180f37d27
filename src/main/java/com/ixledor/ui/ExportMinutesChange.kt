/*
 * Stores a new export time in minutes in both the UI state and the settings, then lets
 * DebugExportScheduler apply the change.
 */
package com.ixledor.ui

import android.content.Context

import androidx.compose.runtime.MutableState

internal class ExportMinutesChange(
    private val settings: DebugExportSettings,
    private val context: Context,
    private val minutes: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(v: Int) {
        minutes.value = v
        settings.timeMinutes = v
        DebugExportScheduler.applyTimeChange(context)
    }
}
