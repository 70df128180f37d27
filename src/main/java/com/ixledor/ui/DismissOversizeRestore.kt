/*
 * Dismisses the oversize-restore prompt by nulling its shared state, and starts no import.
 */
package com.ixledor.ui

import android.net.Uri
import androidx.compose.runtime.MutableState

class DismissOversizeRestore(


    private val oversizeRestore: MutableState<Pair<Uri?, String?>?>,
) : () -> Unit {
    override fun invoke() {
            oversizeRestore.value = null
    }
}
