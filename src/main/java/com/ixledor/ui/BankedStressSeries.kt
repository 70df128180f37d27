/*
 * Reads the banked stress series from the widget snapshot store, falling back to an empty list if
 * loading throws.
 */
package com.ixledor.ui

import android.content.Context
import com.ixledor.widget.StressPoint
import com.ixledor.widget.WidgetSnapshotStore

internal fun loadBankedStressSeries(context: Context): List<StressPoint> {
    return runCatching {
        WidgetSnapshotStore.load(context).stressSeries
    }.getOrDefault(emptyList())
}
