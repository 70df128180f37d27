/*
 * Clears the shared backup failure message by setting it to null when invoked.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

class DismissBackupFailure(


    private val backupFailure: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
            backupFailure.value = null
    }
}
