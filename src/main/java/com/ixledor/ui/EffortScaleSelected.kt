/*
 * Selection callback that sets the effort scale state and then saves the choice through UnitPrefs
 * with the given Context.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class EffortScaleSelected(private val context: Context, private val effortScale: MutableState<EffortScale>) : (EffortScale) -> Unit {
    override fun invoke(scale: EffortScale) {
        effortScale.value = scale
        UnitPrefs.setEffortScale(context, scale)
    }
}
