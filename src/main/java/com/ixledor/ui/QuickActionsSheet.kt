/*
 * Shows a modal bottom sheet of shortcut rows, built from a fixed list of title, icon and route
 * entries. At each composition the list is checked against the nav graph, and a tapped row closes
 * the sheet and then navigates to its route.
 */
package com.ixledor.ui

import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Air
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.SelfImprovement
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import com.ixledor.R

/** The screens Today's quick actions jump to. */
private val quickActions = listOf(
    QuickAction(R.string.live_start_workout, Icons.Filled.FitnessCenter, Destination.Live.route),
    QuickAction(R.string.haptics_breathing_label, Icons.Filled.Air, Destination.Breathe.route),
    QuickAction(R.string.haptics_intervals_label, Icons.Filled.Timer, Destination.Intervals.route),
    QuickAction(R.string.nav_stress, Icons.Filled.SelfImprovement, Destination.Stress.route),
    QuickAction(R.string.nav_sleep, Icons.Filled.Bedtime, Destination.Sleep.route),
)

/** The quick-actions sheet; an action whose screen isn't registered is left out. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun QuickActionsSheet(nav: NavHostController, onDismiss: () -> Unit) {
    // onDismissRequest fires when the sheet is swiped away or the scrim outside it is tapped.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        // Rows keep the declared order; a route the graph can't find is dropped rather than passed
        // to navigate, which throws for a route it doesn't know.
        quickActions.filter { nav.graph.findNode(it.route) != null }.forEach { action ->
            ListItem(
                headlineContent = { Text(stringResource(action.titleRes)) },
                leadingContent = { Icon(action.icon, contentDescription = null) },
                modifier = Modifier.clickable {
                    // onDismiss runs before navigate, so the caller's sheet state is cleared in
                    // the same tap that opens the destination.
                    onDismiss()
                    nav.navigate(action.route)
                },
            )
        }
    }
}
