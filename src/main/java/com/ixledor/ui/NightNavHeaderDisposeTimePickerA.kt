/*
 * Dispose result that dismisses the time picker when the effect is disposed, with runCatching
 * absorbing any exception from dismiss.
 */
package com.ixledor.ui

import android.app.TimePickerDialog
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class NightNavHeaderDisposeTimePickerA(
    private val scope: DisposableEffectScope,
    private val dialog: TimePickerDialog,
) : DisposableEffectResult {
    override fun dispose() {
        runCatching { dialog.dismiss() }
    }
}
