/*
 * Dismisses the date picker and any time picker held in the shared ObjectRef when the effect is
 * disposed. Each dismiss has its own runCatching, so a failure on one does not skip the other.
 */
package com.ixledor.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import kotlin.jvm.internal.Ref

class NightNavHeaderDisposePickersA(
    private val scope: DisposableEffectScope,
    private val dateDialog: DatePickerDialog,
    private val timeDialog: Ref.ObjectRef<TimePickerDialog?>,
) : DisposableEffectResult {
    override fun dispose() {
        runCatching { dateDialog.dismiss() }
        // The time dialog may not have been opened yet.
        runCatching { timeDialog.element?.dismiss() }
    }
}
