/*
 * Makes a callback that stores the chosen HrWindow's ordinal in the given int state.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableIntState

fun heartRateWindowSelection(hrWindowOrdinal: MutableIntState): (HrWindow) -> Unit =
    { hrWindowOrdinal.intValue = it.ordinal }
