package com.ixledor.ui

import androidx.compose.runtime.MutableState

/** Hides the snapshot picker without selecting a snapshot. */
internal class DismissSnapshotPicker(
    private val showSnapshotPicker: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Only hides the picker; `snapshots` keeps its last listing.
     */
    override operator fun invoke() { showSnapshotPicker.value = false }
}
