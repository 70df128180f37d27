/*
 * Hosts the Smart Alarm screen and passes the shared AppViewModel straight through.
 */
package com.ixledor.ui

import androidx.compose.runtime.Composable

@Composable
internal fun SmartAlarmRouteContent(
    viewModel: AppViewModel,
) {
    SmartAlarmScreen(viewModel = viewModel)
}
