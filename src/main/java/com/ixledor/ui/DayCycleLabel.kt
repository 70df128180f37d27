/*
 * Maps a day-cycle mode to its settings label text; every mode except SLEEP_ONSET gets the
 * midnight string.
 */
package com.ixledor.ui

import com.ixledor.R
import com.ixledor.analytics.DayCycleMode

internal val dayCycleLabel: (DayCycleMode) -> String = { mode ->
    if (mode == DayCycleMode.SLEEP_ONSET) uiString(R.string.settings_day_cycle_sleep)
    else uiString(R.string.settings_day_cycle_midnight)
}
