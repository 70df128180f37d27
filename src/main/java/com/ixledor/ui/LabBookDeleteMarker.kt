package com.ixledor.ui

import androidx.compose.runtime.MutableState

/**
 * Deletes a saved lab marker, then bumps `reloadSeq` so the Lab Book
 * reloads its markers.
 */
suspend fun deleteLabMarkerAndReload(
    vm: AppViewModel,
    id: String,
    reloadSeq: MutableState<Int>,
) {
    // Reached only if the delete returns; a throw skips the reload.
    vm.repo.deleteLabMarker(id)
    reloadSeq.value = reloadSeq.value + 1
}
