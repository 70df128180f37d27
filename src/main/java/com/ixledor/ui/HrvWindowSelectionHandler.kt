package com.ixledor.ui

/**
 * Selection handler: persist, rescore, toast.
 */
internal class HrvWindowSelectionHandler(
    private val context: android.content.Context,
    private val vm: AppViewModel,
    private val hrvWindow: androidx.compose.runtime.MutableState<HrvWindow>,
) : (HrvWindow) -> Unit {
    override fun invoke(w: HrvWindow) {
        hrvWindow.value = w
        UnitPrefs.setHrvWindow(context, w)
        // Clearing the analyze watermark makes the next sync re-score recent nights.
        NoopPrefs.setAnalyzeWatermark(context, "")
        // Runs after the watermark is cleared, so this pass re-scores recent nights over the newly
        // stored window.
        vm.reanalyze()
        // This wording differs from the pill labels.
        val label = if (w == HrvWindow.DEEP_SLEEP) "deep-sleep" else "whole-night"
        android.widget.Toast.makeText(
            context,
            "Re-scoring your recent nights over the $label window. Charge updates as soon as it's done.",
            android.widget.Toast.LENGTH_LONG,
        ).show()
    }
}
