/*
 * Dispose result that dismisses the date picker when the effect is disposed, with runCatching
 * absorbing any exception from dismiss.
 */
package com.ixledor.ui

import android.app.DatePickerDialog
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class NightNavHeaderDisposeDatePicker(
    private val scope: DisposableEffectScope,
    private val dialog: DatePickerDialog,
) : DisposableEffectResult {
    override fun dispose() {
        runCatching { dialog.dismiss() }
    }
}
