/*
 * Builds the More drawer: fixed groups of destinations, each under a header that opens and closes,
 * followed by a few single links. The screen fills a state map of open headers from
 * SharedPreferences only when it first enters composition. On each pass it drops the tiles whose
 * routes `shows` rejects, skips a group left empty, and lists tiles only under open headers. All
 * taps go to onNavigate through action objects or lambdas.
 */
package com.ixledor.ui

import android.content.SharedPreferences
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/** A section of the More drawer: a header that opens and closes, over its tiles. */
internal class DrawerGroup(val header: String, val tiles: List<Destination>)

/**
 * This list fixes the order of the sections and of their tiles. Headers double as the keys saved
 * in MoreSectionPrefs, so renaming a header loses its saved open state.
 */
internal val drawerGroups = listOf(
    DrawerGroup("Body", listOf(Destination.Sleep, Destination.Stress, Destination.Hydration, Destination.Health,
        Destination.VitalSigns, Destination.Rhythm, Destination.FusedRecord, Destination.LabBook)),
    DrawerGroup("Training", listOf(Destination.Live, Destination.Workouts, Destination.Intervals,
        Destination.Breathe, Destination.SmartAlarm)),
    DrawerGroup("Insights", listOf(Destination.TrendsExplore, Destination.Compare, Destination.InsightsHub, Destination.Intelligence, Destination.CoupledView,
        Destination.Plan)),
    DrawerGroup("Data and tools", listOf(Destination.DataSources, Destination.BackupSync, Destination.SelfHostedPush,
        Destination.StepsCalibration, Destination.Automations, Destination.TestCentre,
        Destination.GroundTruthCollector)),
)

/** The headers of the drawer sections left open, kept across launches. */
internal object MoreSectionPrefs {
    private const val KEY = "noop.moreOpenSections"
    /**
     * With no saved set, orEmpty gives an empty one, so on a first launch every section starts
     * closed.
     */
    fun read(prefs: SharedPreferences): Set<String> = prefs.getStringSet(KEY, null).orEmpty()
    /**
     * apply() saves in the background, so the call returns before the new set reaches disk.
     */
    fun write(prefs: SharedPreferences, open: Set<String>) = prefs.edit().putStringSet(KEY, open).apply()
}

/**
 * A space goes only between a lowercase letter and the capital after it: "VitalSigns" becomes
 * "Vital Signs" and "GroundTruthCollector" becomes "Ground Truth Collector". A run of capitals
 * stays joined.
 */
internal fun Destination.label(): String = name.replace(Regex("(?<=[a-z])(?=[A-Z])"), " ")

/**
 * The More drawer: its sections of tiles, and the welcome tile. [shows] keeps out
 * the routes that aren't registered.
 */
@Composable
internal fun MoreScreen(onNavigate: (String) -> Unit, shows: (String) -> Boolean = { true }) {
    val context = LocalContext.current
    // remember reads the preferences only on first composition, so later changes to them are not
    // picked up here; MoreSectionToggleAction gets the map, the group, its current state and the
    // context.
    val expanded = remember {
        mutableStateMapOf<String, Boolean>().apply {
            MoreSectionPrefs.read(NoopPrefs.of(context)).forEach { put(it, true) }
        }
    }
    Column(Modifier.verticalScroll(rememberScrollState()).padding(vertical = 8.dp)) {
        // The rows from MoreRows come first, above every section.
        MoreRows(onNavigate)
        drawerGroups.forEach { group ->
            val tiles = group.tiles.filter { shows(it.route) }
            // Returning from the forEach label skips only this group, so a section with no
            // registered tile shows no header either.
            if (tiles.isEmpty()) return@forEach
            // A header missing from the map counts as closed, because null == true is false.
            val isOpen = expanded[group.header] == true
            MoreLine(group.header + if (isOpen) "  ▾" else "  ▸", MoreSectionToggleAction(expanded, group, isOpen, context))
            // Plan is sent through its own PlanNavAction, and every other tile goes through
            // DestinationNavAction.
            if (isOpen) tiles.forEach { d ->
                MoreRow(d, if (d == Destination.Plan) PlanNavAction(onNavigate) else DestinationNavAction(onNavigate, d))
            }
        }
        // Each trailing link appears only when its route is registered, and the four are checked
        // independently.
        if (shows("healthyantra_welcome")) MoreLine("Welcome", WelcomeNavAction(onNavigate))
        if (shows("pulse_today")) MoreLine("Pulse Today") { onNavigate("pulse_today") }
        if (shows("how_it_works")) MoreLine("How it works") { onNavigate("how_it_works") }
        if (shows("apple_health")) MoreLine("Apple Health") { onNavigate("apple_health") }
    }
}

@Composable
internal fun MoreRow(dest: Destination, onClick: () -> Unit) {
    // Since padding follows clickable, the whole padded row takes the tap.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the label text beside it already names the
        // destination.
        Icon(pulseTabIcon(dest), contentDescription = null)
        Spacer(Modifier.width(12.dp))
        Text(dest.label(), style = MaterialTheme.typography.bodyLarge)
    }
}

@Composable
private fun MoreLine(text: String, onClick: () -> Unit) {
    // A section header or trailing link: a full-width title line whose padded area takes the tap.
    Text(
        text, style = MaterialTheme.typography.titleSmall,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 12.dp),
    )
}
