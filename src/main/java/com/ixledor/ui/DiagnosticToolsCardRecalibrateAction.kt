package com.ixledor.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ixledor.analytics.Baselines

// Resets the recovery baselines in the stored preferences, closes the confirmation and scores the recent days again.
internal class DiagnosticToolsCardRecalibrateAction(
    private val context: Context,
    private val vm: AppViewModel,
    private val showRecalibrate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val sp = NoopPrefs.of(context)
        // Integer division truncates milliseconds to whole seconds, e.g. 1234567 ms gives 1234 s.
        val nowSec = System.currentTimeMillis() / 1000L
        val editor = sp.edit()
        Baselines.recalibrateRecoveryBaselines(editor, nowSec)
        // apply() updates the in-memory values before returning and writes to disk in the
        // background.
        editor.apply()
        showRecalibrate.value = false
        vm.reanalyze()
    }
}
