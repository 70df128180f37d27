package com.ixledor.ui

import com.ixledor.data.LabMarkerRow

/**
 * Save: hands the draft rows to onSave, unless there are none.
 */
internal class MarkerEditorSave(private val drafts: List<LabMarkerRow>,
                               private val onSave: (List<LabMarkerRow>) -> Unit) : () -> Unit {
    override operator fun invoke() {
        // With no drafts, onSave is never called, so it never receives an empty list.
        if (drafts.isNotEmpty()) onSave(drafts)
    }
}
